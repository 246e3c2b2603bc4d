/*
 * Wraps a native FFmpeg decoder, addressed by a handle, as a VideoSource. The init resolves the
 * URI to a readable path and creates the native decoder with a frame queue limit and a callback
 * object. Native code first calls onMetaReceived, which merges container metadata with the format
 * provider's draw parameters into DecodeParams and hands them back to the provider. It then calls
 * onFrameDecoded for each frame, which forwards the frame to frameListener. play maps the outcome
 * of nativeDecode to FINISHED or FAILED, and seekToFrame releases a consumed frame's buffer.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.annotation.Keep
import java.nio.ByteBuffer

class FFmpegVideoDecoder(
    context: Context,
    sourceUri: Uri,
    queueLimit: Int = 6,
    private val frameListener: CallbackRenderTarget.FrameCallback,
    private val formatListener: VideoSource.FormatProvider
) : VideoSource {
    /**
     * Set when metadata reports an unsupported color format; later frames are then dropped and
     * play reports FAILED.
     */
    private var interrupted = false
    /**
     * Assigned in onMetaReceived and read for every frame, so metadata must arrive before the
     * first frame.
     */
    private lateinit var decodeParams: DecodeParams
    /**
     * Default of 24 until metadata supplies the real rate.
     */
    private var frameRate = 24
    private var durationMillis = 0L
    /**
     * A handle of -1 makes play fail without decoding.
     */
    private val nativeHandle: Long

    private val callback = object : DecodeCallback {
        override fun onFrameDecoded(index: Int, buffer: ByteBuffer, presentationTimeUs: Long) {
            if (interrupted) {
                return
            }
            // Presentation time stays in microseconds, and the final argument is always 0 here.
            frameListener.onFrame(decodeParams, index, buffer, presentationTimeUs, 0)
        }

        override fun onMetaReceived(
            containerWidth: Int,
            containerHeight: Int,
            colorFormat: Int,
            rotationDegrees: Int,
            frameRate: Int,
            durationMillis: Long
        ) {
            Log.d("FFmpegMovieDecoder", "Receive meta")
            // Color format -1 is the unsupported case; decoding is interrupted rather than
            // producing frames without DecodeParams.
            if (colorFormat == -1) {
                Log.w("FFmpegMovieDecoder", "Unsupported color format!")
                interrupted = true
                pause()
                return
            }
            this@FFmpegVideoDecoder.frameRate = frameRate
            this@FFmpegVideoDecoder.durationMillis = durationMillis
            // Draw parameters come from the provider and are combined with the container size,
            // rotation and color format.
            val format = formatListener.getFormatDrawParams()
            decodeParams = DecodeParams(
                containerWidth, containerHeight,
                rotationDegrees,
                colorFormat,
                format.drawParams,
                format.drawSize
            )
            formatListener.applyDecodeParams(decodeParams)
        }
    }

    init {
        // A URI without a path falls back to an empty string rather than null.
        val path = FFmpegHelper.getSafPathForRead(context, sourceUri) ?: ""
        nativeHandle = nativeInit(path, queueLimit, callback)
    }

    private external fun nativeInit(path: String, queueLimit: Int, callback: DecodeCallback): Long
    private external fun nativeClear(handle: Long)
    private external fun nativeReleaseBuffer(handle: Long, frameIndex: Int)
    private external fun nativeDecode(handle: Long): Boolean
    private external fun nativeInterrupt(handle: Long)
    private external fun nativeSeekTo(handle: Long, pos: Long)

    @Keep
    interface DecodeCallback {
        fun onFrameDecoded(index: Int, buffer: ByteBuffer, presentationTimeUs: Long)
        fun onMetaReceived(
            containerWidth: Int,
            containerHeight: Int,
            colorFormat: Int,
            rotationDegrees: Int,
            frameRate: Int,
            durationMillis: Long
        )
    }

    override fun pause() {
        nativeInterrupt(nativeHandle)
    }

    /**
     * Does not seek: it returns the buffer for that frame index to the native decoder once the
     * caller has used it.
     */
    override fun seekToFrame(index: Int) {
        nativeReleaseBuffer(nativeHandle, index)
    }

    /**
     * The seek mode is ignored; only the position in microseconds is passed on.
     */
    override fun seekTo(posUs: Long, mode: PlaybackController.SeekMode) {
        nativeSeekTo(nativeHandle, posUs)
    }

    /**
     * Converts milliseconds from metadata to microseconds; the result is 0 before metadata
     * arrives.
     */
    override fun getDurationUs(): Long = durationMillis * 1000
    // Read as frames per second by the decoder thread, as MoviePlayer gives it.
    override val frameCount: Int get() = frameRate

    override fun clear() {
        nativeClear(nativeHandle)
    }

    override fun play(): PlaybackController.PlayState {
        val play = nativeHandle != -1L && nativeDecode(nativeHandle)
        // FINISHED requires both a successful decode and no interruption, so an unsupported format
        // reports FAILED even if nativeDecode returns true.
        return if (play && !interrupted) {
            PlaybackController.PlayState.FINISHED
        } else {
            PlaybackController.PlayState.FAILED
        }
    }

    companion object {
        /**
         * The companion is initialized with the class, so the library loads before any instance
         * calls an external function.
         */
        init {
            System.loadLibrary("native-ve-sdk")
        }
    }
}
