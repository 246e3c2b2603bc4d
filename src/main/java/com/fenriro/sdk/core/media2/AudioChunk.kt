/*
 * A releasable audio buffer with a timestamp in seconds, copyable with a new timestamp or buffer.
 */
package com.fenriro.sdk.core.media2

import com.fenriro.sdk.core.media.Rational
import java.nio.ByteBuffer

interface AudioChunk : Releasable {
    val timestampSec: Rational
    val buffer: ByteBuffer

    fun createCopy(
        timestampSec: Rational,
        buffer: ByteBuffer = this.buffer
    ): AudioChunk
}
