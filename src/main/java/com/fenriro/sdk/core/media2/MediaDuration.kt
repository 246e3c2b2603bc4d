/*
 * Reads a media file's duration with a MediaExtractor, either from a content Uri with optional
 * headers or from a path. Each public call builds a new extractor and passes it to readDurationUs,
 * which frees it. The video flag chooses whether the first video or the first audio track is
 * measured. The value in microseconds comes from the track format, or from scanning samples when
 * the format has none. It is then converted to milliseconds.
 */
package com.fenriro.sdk.core.media2

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * Determines duration of movie file. Based on [MediaExtractor]
 */
class MediaDuration @JvmOverloads constructor(private val video: Boolean = true) {

    /**
     * Returns the first track whose MIME string contains mimePart, or -1 if no track matches or a
     * track has no MIME.
     */
    private fun findTrackIndex(extractor: MediaExtractor, mimePart: String): Int {
        for (index in 0 until extractor.trackCount) {
            val format = extractor.getTrackFormat(index)
            val mime = format.getString(MediaFormat.KEY_MIME)
            if (mime?.contains(mimePart) == true) {
                return index
            }
        }
        return -1
    }

    private fun readDurationUs(extractor: MediaExtractor): Long {
        try {
            // The trailing slash limits the match to the type prefix of the MIME string.
            val mimeContains = if (video) "video/" else "audio/"
            val trackIndex = findTrackIndex(extractor, mimeContains)
            if (trackIndex < 0) {
                throw IOException("No track with MIME type containing $mimeContains")
            }
            // The track must be selected so that the seekTo and advance calls below walk only this
            // track's samples.
            extractor.selectTrack(trackIndex)
            val format = extractor.getTrackFormat(trackIndex)
            return if (format.containsKey(MediaFormat.KEY_DURATION)) {
                format.getLong(MediaFormat.KEY_DURATION)
            } else {
                // With no declared duration, it seeks to the sync sample closest to the end and
                // then reads forward to the last sample. The largest sample time seen is taken as
                // the duration.
                extractor.seekTo(Long.MAX_VALUE, SEEK_TO_CLOSEST_SYNC)
                var duration = extractor.sampleTime
                while (extractor.advance()) {
                    duration = max(duration, extractor.sampleTime)
                }
                duration
            }
        } finally {
            // Runs even when no track is found or reading throws, so each extractor is released
            // exactly once.
            extractor.release()
        }
    }

    private fun durationFromUri(context: Context, uri: Uri, headers: Map<String, String>?): Long {
        val e = MediaExtractor()
        e.setDataSource(context, uri, headers)
        return readDurationUs(e)
    }

    @Throws(IOException::class)
    private fun durationFromPath(path: String): Long {
        val e = MediaExtractor()
        e.setDataSource(path)
        return readDurationUs(e)
    }

    @Throws(IOException::class)
    fun getDurationMillis(context: Context, uri: Uri, headers: Map<String, String>? = null): Long {
        // The conversion truncates, so 1,999,999 µs becomes 1999 ms.
        return TimeUnit.MICROSECONDS.toMillis(durationFromUri(context, uri, headers))
    }

    @Throws(IOException::class)
    fun getDurationMillis(path: String): Long {
        return TimeUnit.MICROSECONDS.toMillis(durationFromPath(path))
    }

    companion object {
        private const val SEEK_TO_CLOSEST_SYNC = MediaExtractor.SEEK_TO_CLOSEST_SYNC
    }
}
