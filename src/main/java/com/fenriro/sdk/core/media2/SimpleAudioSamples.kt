package com.fenriro.sdk.core.media2

import com.fenriro.sdk.core.media.Rational
import java.nio.ByteBuffer

data class SimpleAudioSamples(
    override val timestampSec: Rational,
    override val buffer: ByteBuffer
) : AudioChunk {

    /**
     * The new holder keeps the given buffer as is.
     */
    override fun createCopy(timestampSec: Rational, buffer: ByteBuffer): SimpleAudioSamples {
        return copy(timestampSec = timestampSec, buffer = buffer)
    }

    /**
     * release() does nothing, so EMPTY and copies can be released any number of times.
     */
    override fun release() {
        // do nothing here
    }

    companion object {
        /**
         * Zero-capacity buffer.
         */
        val EMPTY = SimpleAudioSamples(timestampSec = Rational(), buffer = ByteBuffer.allocate(0))
    }
}
