/*
 * Hands out direct, native-ordered byte buffers by slot index from a fixed number of slots,
 * reusing a slot's buffer unless it is too small.
 */
package com.fenriro.sdk.core.media2

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.LinkedBlockingDeque

class BufferPool(count: Int) : MediaBufferQueue {
    private val buffers = arrayOfNulls<ByteBuffer>(count)
    private val freeIndices = LinkedBlockingDeque(buffers.indices.toList())

    override fun dequeueBuffer(size: Int): MediaBufferQueue.MediaBuffer {
        // Blocks until some index is released; hasOutput lets callers check first.
        val index = freeIndices.takeFirst()
        val current = buffers[index]
        if (current == null || current.capacity() < size) {
            buffers[index] = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder())
        }

        val buffer = requireNotNull(buffers[index])

        buffer.limit(size)
        return MediaBufferQueue.MediaBuffer(index, buffer)
    }

    override fun hasOutput(): Boolean {
        return freeIndices.peek() != null
    }

    override fun releaseBuffer(index: Int) {
        // putFirst makes the just-released slot the next one handed out.
        freeIndices.putFirst(index)
    }
}
