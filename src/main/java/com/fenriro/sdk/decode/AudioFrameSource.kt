/*
 * Decodes audio from one URI and pushes each decoded chunk, tagged with this source's uuid, to
 * onFrameAvailable. The decoder listener trims the buffer to its sample bytes and wraps it in an
 * OutputFrame. Releasing that frame hands the buffer index back to the first decoder through
 * seekToFrame, so a buffer stays held until the consumer releases it. play2 removes decoders whose
 * play fails, so the decoder that started sits at the front for seek and release. finish sets a
 * volatile flag that play2 and the listener read, then pauses every decoder.
 */
package com.fenriro.sdk.decode

import android.content.Context
import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.media.Rational
import com.fenriro.sdk.core.media2.AudioChunk
import com.fenriro.sdk.effect.index.FrameTimeUtils
import com.fenriro.sdk.ve.media.AudioDecoder
import com.fenriro.sdk.ve.media.AudioDecoderFactory
import com.fenriro.sdk.ve.media.PlaybackController
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit

/**
 * Frame source which provides audio data and which supports delayed buffers releasing.
 */
class AudioFrameSource(
    context: Context,
    val uuid: ParcelUuid,
    private val sourceUri: Uri,
    outputFormat: AudioDecoder.Format,
    decodersProvider: AudioDecoderFactory,
    private val onFrameAvailable: (audioFrame: AudioFrameParams) -> Unit
) {
    /**
     * Acts as the bytes per sample in the buffer limit computed below.
     */
    private val formatCode: Int = FrameTimeUtils.mapSampleFormat(outputFormat.format)

    private val decoderListener = object : AudioDecoder.FrameListener {
        override fun onFrame(
            format: AudioDecoder.Format,
            dataIndex: Int,
            data: ByteBuffer,
            presentationTimeSec: Rational,
            sampleCount: Int
        ) {
            // Empty frames and frames that arrive after finish are dropped. Their index goes
            // straight back to the decoder, so the buffer is not held.
            if (sampleCount == 0 || isFinished) {
                firstDecoder().seekToFrame(dataIndex)
                return
            }
            data.rewind()
            // The limit is samples × channels × formatCode, for example 1024 × 2 × 2 = 4096 bytes.
            // The rewind comes first so the chunk starts at position 0.
            data.limit(sampleCount * format.channelCount * formatCode)
            onFrameAvailable(
                AudioFrameParams(
                    uuid,
                    OutputFrame(presentationTimeSec, data, dataIndex)
                )
            )
        }
    }

    private val decoders: MutableList<AudioDecoder> = decodersProvider.provide(
        context,
        sourceUri,
        null,
        decoderListener,
        outputFormat,
        false
    ).toMutableList()

    @Volatile
    var isFinished = false
        private set

    private fun firstDecoder() = decoders.first()

    // Starts the first decoder that does not fail, dropping the failed ones
    fun play2(): PlaybackController.PlayState {
        return if (isFinished) PlaybackController.PlayState.FINISHED
        else {
            with(decoders.iterator()) {
                while (hasNext()) {
                    val state = next().play()
                    if (state != PlaybackController.PlayState.FAILED) {
                        return state
                    }
                    // A decoder that fails is removed from the list. If every decoder fails, the
                    // list ends empty and FAILED is returned.
                    remove()
                }
            }

            PlaybackController.PlayState.FAILED
        }
    }

    fun releaseBuffer(bufferIndex: Int) {
        firstDecoder().seekToFrame(bufferIndex)
    }

    fun seek(frameSec: Rational) {
        // Converts seconds to microseconds, for example 1.5 s × 1,000,000 = 1,500,000.
        firstDecoder().seekTo((frameSec.toDouble() * TimeUnit.SECONDS.toMicros(1)).toLong())
    }

    fun flush() {
        with(decoders.iterator()) {
            while (hasNext()) {
                val decoder = next()
                decoder.clear()
            }
        }
    }

    fun finish() {
        isFinished = true
        with(decoders.iterator()) {
            while (hasNext()) {
                val decoder = next()
                decoder.pause()
            }
        }
    }

    inner class OutputFrame(
        override val timestampSec: Rational,
        override val buffer: ByteBuffer,
        private val bufferIndex: Int
    ) : AudioChunk {
        override fun release() {
            releaseBuffer(bufferIndex)
        }

        /**
         * A copy keeps the same bufferIndex, so releasing the copy returns the same decoder
         * buffer.
         */
        override fun createCopy(timestampSec: Rational, buffer: ByteBuffer): AudioChunk {
            return OutputFrame(timestampSec, buffer, bufferIndex)
        }
    }

}
