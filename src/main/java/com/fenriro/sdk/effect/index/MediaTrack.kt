/*
 * Opens the URI with MediaExtractor and returns the format of the first track whose MIME starts
 * with the prefix. It returns null on no match or an unreadable source.
 */
package com.fenriro.sdk.effect.index

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import java.io.IOException

private const val VIDEO_MIME_PREFIX = "video/"

internal fun Uri.findTrackFormat(
    context: Context,
    mimePrefix: String = VIDEO_MIME_PREFIX
): MediaFormat? {
    val extractor = MediaExtractor()
    return try {
        extractor.setDataSource(context, this, null)
        (0 until extractor.trackCount).forEach { index ->
            val format = extractor.getTrackFormat(index)
            val mime = format.getString(MediaFormat.KEY_MIME) ?: ""
            if (mime.startsWith(mimePrefix)) {
                return format
            }
        }
        null
    } catch (e: IOException) {
        null
    } finally {
        // Runs on every path, including the early return inside the loop, so the extractor is
        // released each time.
        extractor.release()
    }
}
