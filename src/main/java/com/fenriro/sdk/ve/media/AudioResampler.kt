/*
 * Converts samples between two Formats in native state held by handle. resample hands over bytes
 * from the buffer's current position, and flush sends no input. Both may return a ResampleResult
 * whose dataIndex must later be given to releaseBuffer, and release ends the native state.
 */
package com.fenriro.sdk.ve.media

import androidx.annotation.Keep
import java.nio.ByteBuffer

internal class AudioResampler(
    inFormat: AudioDecoder.Format,
    outFormat: AudioDecoder.Format,
    waitForNewBuffers: Boolean
) {

    private val handle: Long

    init {
        handle = nativeInit(inFormat, outFormat, waitForNewBuffers)
    }

    fun resample(inSamples: ByteBuffer, sampleCount: Int): ResampleResult? {
        val offset = inSamples.position()
        return nativeFormat(handle, inSamples, offset, sampleCount)
    }

    fun dropOldSamples() {
        nativeDropOldSamples(handle)
    }

    fun releaseBuffer(index: Int) {
        nativeReleaseBuffer(handle, index)
    }

    fun flush(): ResampleResult? {
        // Null input with zero samples, where resample always passes a buffer.
        return nativeFormat(handle, null, 0, 0)
    }

    fun release() {
        nativeRelease(handle)
    }

    /**
     * samples holds sampleCount converted samples; the delay is seconds, kept as a numerator and a
     * denominator.
     */
    @Keep
    data class ResampleResult(
        val dataIndex: Int,
        val samples: ByteBuffer,
        val sampleCount: Int,
        val delaySecNum: Long,
        val delaySecDen: Long
    )

    private external fun nativeInit(
        inFormat: AudioDecoder.Format,
        outFormat: AudioDecoder.Format,
        waitForNewBuffers: Boolean
    ): Long

    private external fun nativeFormat(
        handle: Long,
        inSamples: ByteBuffer?,
        offset: Int,
        sampleCount: Int
    ): ResampleResult?

    private external fun nativeReleaseBuffer(handle: Long, index: Int)

    private external fun nativeDropOldSamples(handle: Long)

    private external fun nativeRelease(handle: Long)
}
