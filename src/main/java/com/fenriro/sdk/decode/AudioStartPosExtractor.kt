/*
 * Finds the timestamp, in microseconds, of the first audio sample of a media URI. It opens the URI
 * with MediaExtractor, selects the first track whose MIME type starts with "audio/", seeks to 0
 * and reads sampleTime. If extraction throws IOException or IllegalArgumentException, the error is
 * logged and 0 is returned. The extractor is released when extraction ends, whether it succeeded
 * or not.
 */
package com.fenriro.sdk.decode

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.util.Log
import java.io.IOException

object AudioStartPosExtractor {
    @JvmStatic
    fun getStartPositionUs(
        context: Context, uri: Uri,
        headers: Map<String, String>? = null
    ): Long {
        val retriever = MediaExtractor()
        retriever.setDataSource(context, uri, headers)
        return extractStartPosition(retriever)
    }

    private fun extractStartPosition(extractor: MediaExtractor): Long {
        try {
            val streamIndex: Int = findTrackIndex(extractor, "audio/")
            extractor.selectTrack(streamIndex)
            // Seeking from 0 to the previous sync sample lands on the earliest sync sample, and
            // its time is taken as the start offset.
            val seekCondition = MediaExtractor.SEEK_TO_PREVIOUS_SYNC
            extractor.seekTo(0, seekCondition);
            val startPosition: Long = extractor.sampleTime
            return startPosition

        } catch (e: IOException) {
            Log.e("AudioStartPosExtractor", "Cannot extract audio start pos", e)
        } catch (e: IllegalArgumentException) {
            Log.e("AudioStartPosExtractor", "Cannot extract audio start pos", e)
        } finally {
            extractor.release()
        }
        return 0L
    }

    private fun findTrackIndex(extractor: MediaExtractor, mime: String): Int {
        // take the first track whose MIME type matches
        for (i in 0 until extractor.trackCount) {
            val format = extractor.getTrackFormat(i)
            val trackType = format.getString(MediaFormat.KEY_MIME)
            if (trackType != null && trackType.startsWith(mime)) {
                return i
            }
        }
        // -1 means that no track's MIME type starts with the given prefix.
        return -1
    }
}
