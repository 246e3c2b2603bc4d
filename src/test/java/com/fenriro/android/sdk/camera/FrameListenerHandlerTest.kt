/*
 * Checks that FrameListenerHandler passes camera events on to a FrameListener, each to its
 * matching callback and in the order they were raised. The listener records one string per
 * callback, adding the argument where there is one, so the final list shows both order and values.
 * Callbacks the test does not trigger must stay silent, because the list is compared exactly.
 */
package com.fenriro.android.sdk.camera

import android.graphics.Bitmap
import android.os.Looper
import com.fenriro.sdk.core.params.FullImageDataParams
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class FrameListenerHandlerTest {

    /**
     * Holds one entry per callback, tagged with its argument where it has one, for example
     * "int:90".
     */
    private val calls = mutableListOf<String>()
    private val listener = object : FrameListener {
        override fun onStart() { calls += "start" }
        override fun onSizeSet(width: Int, height: Int) { calls += "size" }
        override fun onBitmap(croppedBitmap: Bitmap) { calls += "bitmap" }
        override fun onImageData(fullImageDataParams: FullImageDataParams) { calls += "image" }
        override fun onText(text: String) { calls += "text:$text" }
        override fun onError(throwable: Throwable) { calls += "error" }
        override fun onBuffer(buffer: ByteBuffer) { calls += "buffer" }
        override fun onFlag(hasFlash: Boolean) { calls += "flag:$hasFlash" }
        override fun onIntValue(value: Int) { calls += "int:$value" }
        override fun onToggle(value: Boolean) { calls += "toggle:$value" }
        override fun onFinish() { calls += "finish" }
        override fun onNamed(name: String) { calls += "named:$name" }
    }

    @Test
    fun cameraEventsReachTheListenerUnderTheirOwnNames() {
        val handler = FrameListenerHandler(listener)

        handler.onNameSet("0")
        handler.onStarted()
        handler.onTextSet("busy")
        handler.onFlagSet(true)
        handler.onIntSet(90)
        handler.onStopped()
        // Runs anything queued on the main looper, so events delivered through it have reached the
        // listener before the check.
        shadowOf(Looper.getMainLooper()).idle()

        // The mapping follows meaning rather than name: onStarted reaches onStart, onStopped
        // reaches onFinish, and onNameSet reaches onNamed.
        assertEquals(listOf("named:0", "start", "text:busy", "flag:true", "int:90", "finish"), calls)
    }
}
