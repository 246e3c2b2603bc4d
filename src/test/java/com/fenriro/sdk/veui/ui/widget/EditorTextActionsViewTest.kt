/*
 * Drives the text actions toolbar with clicks and records each callback in order, checking that
 * two alignment taps step to START and then END, that the fill tap turns the background fill on,
 * and that the typeface and done buttons reach their callbacks. Each tap first advances the main
 * looper's clock by two seconds, so the toolbar's click throttle never drops a tap. The final
 * asserts check that the toolbar's own state matches what the callbacks saw.
 */
package com.fenriro.sdk.veui.ui.widget

import android.os.Looper
import android.view.View
import com.fenriro.sdk.resources4.R
import com.fenriro.sdk.veui.ui.HorizontalAlignment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EditorTextActionsViewTest {

    /**
     * JUnit makes a new instance for each test, so this list and the toolbar start fresh every
     * time.
     */
    private val calls = mutableListOf<String>()
    private val toolbar = EditorTextActionsView(RuntimeEnvironment.getApplication()).apply {
        actionCallback = object : EditorTextActionsView.ActionCallback {
            // currentTextAlignment is read inside the callback, so the recorded value is the one
            // after the change.
            override fun onAlignChanged() { calls += "align $currentTextAlignment" }
            override fun onColorClick() { calls += "color" }
            override fun onFillChanged(isFill: Boolean) { calls += "fill $isFill" }
            override fun onFontClick() { calls += "font" }
            override fun onDoneClick() { calls += "done" }
        }
    }

    private fun tap(id: Int) {
        // Clicks are throttled, so each tap comes well after the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        toolbar.findViewById<View>(id).performClick()
    }

    @Test
    fun tapsCycleAlignmentToggleFillAndReachTheCallback() {
        tap(R.id.editorTextAlignBtn)
        tap(R.id.editorTextAlignBtn)
        tap(R.id.editorTextFillBtn)
        tap(R.id.editorTextTypefaceBtn)
        tap(R.id.editorTextDoneBtn)

        assertEquals(listOf("align START", "align END", "fill true", "font", "done"), calls)
        assertEquals(HorizontalAlignment.END, toolbar.currentTextAlignment)
        // One fill tap flips the flag, and the callback above recorded the new value as true.
        assertEquals(true, toolbar.isTextFillBackground)
    }
}
