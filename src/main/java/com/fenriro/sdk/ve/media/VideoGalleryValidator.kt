/*
 * Gives a Uri a FileStatus by checking that it holds video the device can decode. The mime type
 * comes from the Uri's metadata, and anything that isn't video is rejected. A MediaExtractor then
 * finds the first video track's mime and size, and ExoPlayer's MediaCodecUtil is asked for a
 * decoder that supports that size. Results are cached per Uri and per mime/size pair, so repeated
 * checks skip both the extractor and the decoder query.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.util.Log
import android.util.Size
import com.fenriro.sdk.core.MediaType
import com.fenriro.sdk.core.data.FileChecker
import com.fenriro.sdk.core.data.FileStatus
import com.fenriro.sdk.core.extensions.getMimeTypeFromMetadata
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import java.io.IOException

/**
 *  FileChecker implementation. Checks that the video file can be decoded by an available decoder.
 */
internal class VideoGalleryValidator(private val context: Context) : FileChecker {

    /**
     * Keyed by mime and size, so files that share a codec and resolution reuse one decoder query.
     */
    private val videoInfoCache = mutableMapOf<VideoInfo, FileStatus>()
    /**
     * Holds the final status per Uri, including BROKEN_FILE, so a failing Uri is not reopened on
     * later checks.
     */
    private val uriResultCache = mutableMapOf<Uri, FileStatus>()

    /**
     * Selects and describes only the first track whose mime starts with "video/"; returns null
     * when there is no such track.
     */
    private fun MediaExtractor.findVideoTrack(): VideoInfo? {
        for (i in 0 until trackCount) {
            val format = getTrackFormat(i)
            val mime = format.getString(MediaFormat.KEY_MIME)
            if (mime?.startsWith("video/") == true) {
                selectTrack(i)

                val w = format.getInteger(MediaFormat.KEY_WIDTH)
                val h = format.getInteger(MediaFormat.KEY_HEIGHT)
                val videoSize = Size(w, h)
                return VideoInfo(mime, videoSize)
            }
        }

        return null
    }

    override fun check(uri: Uri): FileStatus {
        if (uri == Uri.EMPTY) {
            return FileStatus.UNSUPPORTED_FORMAT
        }
        // The cache is consulted before an extractor is created, so a hit costs no I/O.
        var ret = uriResultCache[uri]
        if (ret != null) {
            return ret!!
        }
        val extractor = MediaExtractor()
        ret = try {
            val mimeType = uri.getMimeTypeFromMetadata(context)
            // A null mime type skips the extractor entirely and ends as UNSUPPORTED_FORMAT, which
            // is then cached.
            val videoInfo = if (mimeType != null) {
                if (MediaType.fromMimeType(mimeType) != MediaType.VIDEO) {
                    // Returns straight from the try: the finally block still releases the
                    // extractor, but this result is not stored in uriResultCache.
                    return FileStatus.UNSUPPORTED_FORMAT
                }

                extractor.setDataSource(context, uri, null)
                extractor.findVideoTrack()
            } else {
                null
            }

            if (videoInfo == null) {
                FileStatus.UNSUPPORTED_FORMAT
            } else {
                // Both flags passed to getDecoderInfo are false, asking for a non-secure,
                // non-tunneling decoder; a null decoder or a false size check both give
                // UNSUPPORTED_FORMAT.
                videoInfoCache.getOrPut(videoInfo) {
                    // -1.0: frame rate is not specified
                    if (
                        MediaCodecUtil.getDecoderInfo(videoInfo.mimeType, false, false)?.isVideoSizeAndRateSupportedV21(
                            videoInfo.size.width,
                            videoInfo.size.height,
                            -1.0
                        ) == true
                    ) {
                        FileStatus.VALID_FILE
                    } else {
                        FileStatus.UNSUPPORTED_FORMAT
                    }
                }
            }

        } catch (e: IOException) {
            // IOException and IllegalArgumentException from opening or reading the source both
            // count as a broken file.
            Log.w(TAG, e)
            FileStatus.BROKEN_FILE
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, e)
            FileStatus.BROKEN_FILE
        } catch (e: MediaCodecUtil.DecoderQueryException) {
            // A DecoderQueryException is reported as an unsupported format, not a broken file.
            Log.w(TAG, e)
            FileStatus.UNSUPPORTED_FORMAT
        } finally {
            // Runs on every exit path, including the early return for non-video types.
            extractor.release()
        }

        uriResultCache[uri] = ret!!
        return ret
    }

    private data class VideoInfo(val mimeType: String, val size: Size)

    private companion object {
        private const val TAG = "VideoGalleryValidator"
    }
}
