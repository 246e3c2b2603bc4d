/*
 * Describes a source of indexed ByteBuffer outputs: check for output, take a buffer by index, then
 * release it.
 */
package com.fenriro.sdk.core.media2

import java.nio.ByteBuffer

interface MediaBufferQueue {
    fun hasOutput(): Boolean
    fun dequeueBuffer(outputBufferIndex: Int): MediaBuffer
    fun releaseBuffer(outputBufferIndex: Int)

    data class MediaBuffer(
            val index: Int,
            val data: ByteBuffer,
    )
}
