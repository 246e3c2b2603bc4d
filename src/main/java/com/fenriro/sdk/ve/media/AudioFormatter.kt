/*
 * Filters audio chunks through native state created from a filter name and a parameter string and
 * held in handle. filter hands each chunk's unread bytes and timestamp to native code and wraps
 * every returned buffer as an AudioFrame. Each frame's buffer stays owned by native code until its
 * release returns the buffer index through the same handle.
 */
package com.fenriro.sdk.ve.media

import androidx.annotation.Keep
import com.fenriro.sdk.core.media.Rational
import com.fenriro.sdk.core.media2.AudioChunk
import com.fenriro.sdk.effect.index.FrameTimeUtils
import java.nio.ByteBuffer

internal class AudioFormatter(
    inFormat: AudioDecoder.Format = AudioDecoder.Format.default,
    filterName: String,
    filterParams: String
) {

    companion object {
        init {
            System.loadLibrary("native-ve-sdk")
        }
    }

    /**
     * Bytes per interleaved sample frame: for example, 2 channels of a format that maps to 2 bytes
     * give 4.
     */
    private val frameSize = inFormat.channelCount * FrameTimeUtils.mapSampleFormat(inFormat.format)
    private val handle: Long

    init {
        handle = nativeInit(inFormat, filterName, filterParams)
    }

    fun filter(chunk: AudioChunk?): List<AudioChunk> {
        val buffer: ByteBuffer?
        val offset: Int
        val numSamples: Int
        val ptsNum: Long
        val ptsDen: Long
        // A null chunk sends a null buffer, zero samples and timestamp 0/1 to native code.
        if (chunk == null) {
            buffer = null
            offset = 0
            numSamples = 0
            ptsNum = 0L
            ptsDen = 1L
        } else {
            buffer = chunk.buffer
            offset = chunk.buffer.position()
            // Integer division drops a trailing partial frame: 4102 remaining bytes at frameSize 4
            // give 1025 samples.
            numSamples = chunk.buffer.remaining() / frameSize
            ptsNum = chunk.timestampSec.numerator
            ptsDen = chunk.timestampSec.denominator
        }
        return (nativeFormat(handle, buffer, offset, numSamples, ptsNum, ptsDen) ?: emptyArray()).toFrames()
    }

    fun clear() {
        nativeClear(handle)
    }

    @Keep
    private data class ConvertResult(
        val dataIndex: Int,
        val data: ByteBuffer,
        val presentationTimeSecNum: Long,
        val presentationTimeSecDen: Long,
        val samples: Int
    )

    private fun Array<ConvertResult>.toFrames(): List<AudioChunk> {
        val result = ArrayList<AudioChunk>(size)
        for (item in this) {
            // The position is reset and the limit is cut to the samples produced, so consumers
            // read only valid bytes from the start.
            item.data.rewind()
            item.data.limit(item.samples * frameSize)
            result.add(
                AudioFrame(
                    Rational(item.presentationTimeSecNum, item.presentationTimeSecDen),
                    item.data,
                    item.dataIndex
                )
            )
        }
        return result
    }

    /**
     * Inner so that release reaches the outer handle; createCopy keeps dataIndex, so releasing a
     * copy frees the same native buffer.
     */
    private inner class AudioFrame(
        override val timestampSec: Rational,
        override val buffer: ByteBuffer,
        private val dataIndex: Int
    ) : AudioChunk {

        override fun createCopy(timestampSec: Rational, buffer: ByteBuffer): AudioChunk {
            return AudioFrame(timestampSec, buffer, dataIndex)
        }

        override fun release() {
            nativeReleaseBuffer(handle, dataIndex)
        }
    }

    private external fun nativeInit(
        format: AudioDecoder.Format,
        filterName: String,
        filterParams: String
    ): Long

    private external fun nativeFormat(
        handle: Long,
        inSamples: ByteBuffer?,
        offset: Int,
        sampleCount: Int,
        ptsNum: Long,
        ptsDen: Long
    ): Array<ConvertResult>?

    private external fun nativeReleaseBuffer(handle: Long, index: Int)

    private external fun nativeClear(handle: Long)
}
