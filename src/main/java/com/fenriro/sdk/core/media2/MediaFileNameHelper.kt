/*
 * Builds export, hashed and voice-record file names. Timestamped names use one shared formatter,
 * and sortByDate orders URIs by parsing that timestamp back out of each name.
 */
package com.fenriro.sdk.core.media2

import android.net.Uri
import android.util.Log
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MediaFileNameHelper {

    /**
     * The formatter is created lazily without locking, and SimpleDateFormat keeps mutable state,
     * so one instance should stay on one thread.
     */
    private val dateFormatHolder by lazy(LazyThreadSafetyMode.NONE) {
        SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ss.SSS", Locale.US)
    }

    private fun parseDateFromUri(uri: Uri): Date {
        // Strips the extension taken from the whole URI string, so "a.b.mp4" becomes "a.b". A name
        // without a dot is kept whole.
        val fileName = uri.lastPathSegment?.substringBeforeLast("." + uri.toString().substringAfterLast('.', ""))

        return try {
            fileName
                ?.let {
                    getDateFormat().parse(it)
                } ?: Date()
        } catch (e: ParseException) {
            Log.e(TAG, "Cannot extract date from " + fileName)
            Date()
        } catch (e: NumberFormatException) {
            Log.e(TAG, "Cannot extract date from " + fileName)
            Date()
        }
    }

    private fun getDateFormat() = dateFormatHolder

    fun createExportFileName(): String {
        return "export_${getDateFormat().format(Date())}"
    }

    fun createHashedFileName(hashSource: Any): String {
        // Equal hash codes give the same name.
        return "${hashSource.hashCode()}.mp4"
    }

    fun sortByDate(videoFiles: Array<Uri>): List<Uri> {
        // Each comparison parses both names again.
        return videoFiles.sortedWith { uriLeft, uriRight ->
            val left = parseDateFromUri(uriLeft)
            val right = parseDateFromUri(uriRight)

            compareValues(left, right)
        }
    }

    fun getCurrentTimestamp(): String = getDateFormat().format(Date())

    fun createVoiceRecordFileName(): String {
        return "voice_record_${getDateFormat().format(Date())}.wav"
    }

    companion object {
        private const val TAG = "MediaFileNameHelper"
    }
}
