/*
 * Reads an audio source in two ways: its length in milliseconds through the injected
 * MediaDuration, and its decoded samples through AudioExtractor, repackaged as PcmData. Both
 * methods log expected failures and return a fallback value instead of throwing, so callers must
 * read 0 and null as "could not be read".
 */
package com.fenriro.sdk.ve.flow.audioduration

import android.content.Context
import android.net.Uri
import android.util.Log
import com.fenriro.sdk.core.media.PcmData
import com.fenriro.sdk.core.media.UriInspector
import com.fenriro.sdk.core.media2.MediaDuration
import com.fenriro.sdk.ve.media.AudioExtractor
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MusicDataExtractor(
    private val context: Context,
    private val audioDurationExtractor: MediaDuration,
) : UriInspector {

    override fun getSize(uri: Uri): Long {
        return try {
            // The result is a duration in milliseconds, not a byte count. An invalid or unreadable
            // URI yields 0, which callers cannot tell apart from a track that really has zero
            // length.
            audioDurationExtractor.getDurationMillis(context, uri)
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "DurationExtractor exception: ${e.message}")
            0L
        } catch (e: IOException) {
            Log.w(TAG, "DurationExtractor exception: ${e.message}")
            0L
        }
    }

    /**
     * Decoding runs on Dispatchers.Default, so callers can invoke this from the main thread. Only
     * IOException is caught; any other exception reaches the caller.
     */
    override suspend fun inspect(uri: Uri, reduced: Boolean): PcmData? = withContext(Dispatchers.Default) {
        try {
            // reduced selects the REDUCED resample mode; otherwise decodeAudio uses its own
            // default mode.
            val data = if (reduced) {
                AudioExtractor.decodeAudio(
                    context = context,
                    sourceUri = uri,
                    mode = AudioExtractor.ResampleMode.REDUCED
                )
            } else {
                AudioExtractor.decodeAudio(
                    context = context,
                    sourceUri = uri
                )
            }

            if (data == null) {
                null
            } else {
                PcmData(
                    sampleRate = data.sampleRate,
                    channelCount = data.channels,
                    samples = data.toShortArray()
                )
            }
        } catch (iOException: IOException) {
            Log.w(TAG, "Exception on extracting sound raw data: ${iOException.message}")
            null
        }
    }

    companion object {
        private const val TAG = "MusicDataExtractorImpl"
    }
}
