/*
 * Checks a track Uri in a fixed order and returns the first failing result. Network Uris are
 * rejected first, then non-file Uris, then paths that are not audio, then files whose duration
 * cannot be read, then durations that are too short, and finally WAV files whose header format is
 * not PCM. Any track that passes all of these checks is ACCEPTABLE.
 */
package com.fenriro.sdk.core.data

import android.net.Uri
import android.util.Log
import com.fenriro.sdk.core.MediaType
import com.fenriro.sdk.core.extensions.isFileUri
import com.fenriro.sdk.core.extensions.isNetworkUri
import com.fenriro.sdk.core.media2.MediaDuration
import com.fenriro.sdk.core.media2.WavHeaderReader
import java.io.File
import java.io.IOException
import java.util.Locale

class TrackDataValidator constructor(
    private val audioDurationExtractor: MediaDuration
) : UriValidator {

    override fun validate(trackUri: Uri, minTrackDurationMs: Long): FileValidationResult {
        if (trackUri.isNetworkUri()) return FileValidationResult.NETWORK_URL
        if (!trackUri.isFileUri()) return FileValidationResult.WRONG_PATH

        val trackPath = requireNotNull(trackUri.path)
        val mediaType = MediaType.findType(trackPath)
        if (mediaType != MediaType.AUDIO) return FileValidationResult.UNSUPPORTED_FORMAT

        val trackDurationMs: Long
        try {
            // IOException and IllegalArgumentException while reading the duration are logged and
            // reported as BROKEN_FILE; other exceptions propagate.
            trackDurationMs = audioDurationExtractor.getDurationMillis(trackPath)

        } catch (t: IOException) {
            Log.w(TAG, t)
            return FileValidationResult.BROKEN_FILE

        } catch (t: IllegalArgumentException) {
            Log.w(TAG, t)
            return FileValidationResult.BROKEN_FILE
        }

        // A duration equal to the minimum passes: with a 3000 ms minimum, 3000 ms is accepted but
        // 2999 ms is not.
        if (trackDurationMs < minTrackDurationMs) {
            return FileValidationResult.MIN_DURATION
        }

        // The extension match ignores case, so .WAV files are also header-checked.
        val trackFile = File(trackPath)

        // check track format support
        when (trackFile.extension.lowercase(Locale.ENGLISH)) {
            "wav" -> {
                // A header that cannot be read gives null, which also fails the format check.
                val wavFormat: Short? = WavHeaderReader.readHeader(trackPath)?.audioFormat
                // only WAV audio format code 1 (PCM) is accepted
                if (wavFormat != 1.toShort()) {
                    return FileValidationResult.UNSUPPORTED_FORMAT
                }
            }
        }

        return FileValidationResult.ACCEPTABLE
    }

    companion object {
        private const val TAG = "TrackDataValidator"
    }

}
