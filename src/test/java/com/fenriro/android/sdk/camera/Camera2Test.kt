/*
 * Checks two frame helpers of Camera2: one converts a packed RGBA frame into separate Y, U and V
 * planes, and one turns I420 planes a quarter turn. Both direct and heap buffers are used. Every
 * expected value is read back by absolute index, so buffer positions do not matter.
 */
package com.fenriro.android.sdk.camera

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class Camera2Test {

    @Test
    fun rgbaFramesBecomeI420ForTheFrameSink() {
        // 2x2 pixels: white, black, red, blue.
        val rgba = ByteBuffer.allocateDirect(16).apply {
            // rewind puts the position back at 0 after put, so the conversion reads from the first
            // pixel.
            put(byteArrayOf(-1, -1, -1, -1, 0, 0, 0, -1, -1, 0, 0, -1, 0, 0, -1, -1)).rewind()
        }
        val y = ByteBuffer.allocateDirect(4)
        val u = ByteBuffer.allocateDirect(1)
        val v = ByteBuffer.allocateDirect(1)

        // The 8 equals one row's bytes: two pixels at four bytes each. The 2x2 frame yields four
        // luma bytes but only one U byte and one V byte.
        Camera2.setCameraRGBATo420(2, 8, 2, rgba, y, u, v)

        // Bytes are signed, so "and 0xff" reads them as 0..255; without it, 235 would read as -21.
        assertEquals(listOf(235, 16, 82, 41), (0 until 4).map { y.get(it).toInt() and 0xff })
        // Chroma comes from the top-left (white) pixel.
        assertEquals(128, u.get(0).toInt() and 0xff)
        assertEquals(128, v.get(0).toInt() and 0xff)
    }

    @Test
    fun planesTurnAQuarterClockwise() {
        // Y plane 4x2: rows "0 1 2 3" and "4 5 6 7".
        val y = ByteBuffer.wrap(byteArrayOf(0, 1, 2, 3, 4, 5, 6, 7))
        val u = ByteBuffer.wrap(byteArrayOf(8, 9))
        val v = ByteBuffer.wrap(byteArrayOf(10, 11))
        val yRotated = ByteBuffer.allocate(8)
        val uRotated = ByteBuffer.allocate(2)
        val vRotated = ByteBuffer.allocate(2)

        Camera2.rotate420(4, 2, y, u, v, yRotated, uRotated, vRotated)

        // Worked example: the 4x2 plane becomes 2x4, and each new row is an old column read bottom
        // to top, so column 0 (0 over 4) becomes "4 0".
        assertEquals(listOf<Byte>(4, 0, 5, 1, 6, 2, 7, 3), yRotated.array().toList())
        // The 2x1 chroma plane turns into a 1x2 plane, which keeps the same byte order.
        assertEquals(listOf<Byte>(8, 9), uRotated.array().toList())
    }
}
