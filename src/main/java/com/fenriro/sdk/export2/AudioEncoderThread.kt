package com.fenriro.sdk.export2

import android.content.Context
import com.fenriro.sdk.core.encoding.AudioMediaEncoder
import com.fenriro.sdk.core.encoding.AudioSink
import com.fenriro.sdk.core.encoding.EncodingHandle
import com.fenriro.sdk.core.extensions.TimeUnits
import com.fenriro.sdk.effect.track.TrackInfo
import com.fenriro.sdk.ve.media.AudioSamplesProcessor

/**
 * Runs the audio tracks through [AudioSamplesProcessor] on its own thread and passes
 * the processed samples to the audio encoder.
 */
internal class AudioEncoderThread(
    context: Context,
    audios: List<TrackInfo>,
    private val encoder: AudioMediaEncoder,
    private val listener: EncodingHandle.Listener,
    private val audioFormatter: AudioSamplesProcessor.AudioFormatter2,
) : EncodingHandle {
    // Thread.stop() is final, so the handle runs its work on a thread it holds.
    private val thread = Thread(::run)

    /**
     * Built on first use, either in run() on this thread or in stop() on the caller's
     * thread. Kotlin's default lazy is synchronized.
     */
    private val formatter: AudioSamplesProcessor by lazy {
        AudioSamplesProcessor(context, audios, { buffer ->
            buffer.buffer.rewind()
            encoder.encodeBuffer(buffer.buffer, TimeUnits.secondsToMicros(buffer.timestampSec.toDouble()))
            buffer.release()
        }, audioFormatter)
    }

    fun start() = thread.start()

    override fun join() = thread.join()

    private fun run() {
        // End of stream is signalled only after flush has delivered its samples, and the listener
        // is told last.
        formatter.flush()
        encoder.signalEndOfStream()
        listener.onFinished()
    }

    override fun stop() {
        formatter.pause()
    }

    /**
     * Samples submitted from outside go straight to the encoder.
     */
    override val effect: AudioSink = AudioSink { _, buffer, presentationTimestampUs ->
        encoder.encodeBuffer(buffer, presentationTimestampUs)
    }
}
