/*
 * Decodes the audio of a content URI in native code, which play drives, mapping the native result
 * to a PlayState. Native code reports back through callback: onMetaReceived stores the Format and
 * tells formatListener, and each onFrameDecoded forwards its buffer with that stored Format to
 * frameListener. Frame buffers are given back by index through seekToFrame.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.annotation.Keep
import com.fenriro.sdk.core.media.Rational
import java.nio.ByteBuffer

internal class FFmpegAudioDecoder(
    context: Context,
    sourceUri: Uri,
    private val formatListener: AudioDecoder.FormatListener?,
    private val frameListener: AudioDecoder.FrameListener,
    initialFormat: AudioDecoder.Format?,
    waitForNewBuffers: Boolean
) : AudioDecoder {

    @Keep
    interface DecodeCallback {

        fun onMetaReceived(format: Int, channelCount: Int, sampleRate: Int)

        fun onFrameDecoded(
            index: Int,
            buffer: ByteBuffer,
            samples: Int,
            presentationTimeSecNum: Long,
            presentationTimeSecDen: Long
        )
    }

    companion object {
        init {
            System.loadLibrary("native-ve-sdk")
        }
    }

    private var handle: Long = -1L
    /**
     * Declared before the init block, so it already exists when nativeInit receives it, because
     * Kotlin runs initializers in source order.
     */
    private val callback = object : DecodeCallback {

        override fun onMetaReceived(format: Int, channelCount: Int, sampleRate: Int) {
            Log.d("FFmpegAudioDecoder", "onMetaReceived for $handle: $format, $channelCount, $sampleRate")
            this@FFmpegAudioDecoder.format = AudioDecoder.Format(format, channelCount, sampleRate)
            formatListener?.onFormat(this@FFmpegAudioDecoder.format)
        }

        override fun onFrameDecoded(
            index: Int,
            buffer: ByteBuffer,
            samples: Int,
            presentationTimeSecNum: Long,
            presentationTimeSecDen: Long
        ) {
            // Reads the lateinit format, so a frame reported before any onMetaReceived throws
            // UninitializedPropertyAccessException.
            frameListener.onFrame(
                format,
                index,
                buffer,
                Rational(presentationTimeSecNum, presentationTimeSecDen),
                samples
            )
        }
    }

    init {
        // A URI that cannot be opened gives an empty path, which is still passed to nativeInit.
        val path = FFmpegHelper.getSafPathForRead(context, sourceUri) ?: ""
        handle = nativeInit(
            path,
            callback,
            initialFormat ?: AudioDecoder.Format(2, -1, -1),
            waitForNewBuffers
        )
    }

    override fun pause() {
        nativeInterrupt(handle)
    }

    override fun seekToFrame(frame: Int) {
        // The frame argument is a native buffer index to release; -1 means there is nothing to
        // release.
        if (frame != -1) {
            nativeReleaseBuffer(handle, frame)
        }
    }

    override fun seekTo(positionUs: Long, mode: PlaybackController.SeekMode) {
        if (handle != -1L) {
            nativeSeekTo(handle, positionUs)
        }
    }

    override fun clear() {
        nativeClear(handle)
    }

    override fun play(): PlaybackController.PlayState {
        // Without a native handle the result 0 maps to FAILED; 1 maps to FINISHED and 2 to PAUSED.
        val res = if (handle != -1L) {
            nativeDecode(handle)
        } else {
            0
        }
        return when (res) {
            1 -> PlaybackController.PlayState.FINISHED
            2 -> PlaybackController.PlayState.PAUSED
            else -> PlaybackController.PlayState.FAILED
        }
    }

    private external fun nativeInit(
        path: String,
        callback: DecodeCallback,
        format: AudioDecoder.Format,
        waitForNewBuffers: Boolean
    ): Long

    private external fun nativeSeekTo(handle: Long, positionUs: Long)

    private external fun nativeDecode(handle: Long): Int

    private external fun nativeInterrupt(handle: Long)

    private external fun nativeReleaseBuffer(handle: Long, index: Int)

    private external fun nativeClear(handle: Long)

    /**
     * Set only by onMetaReceived.
     */
    private lateinit var format: AudioDecoder.Format
}
