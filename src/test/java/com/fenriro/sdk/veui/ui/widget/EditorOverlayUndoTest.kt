/*
 * Checks, inside a Robolectric activity, that tapping the overlay's effect undo button reports the
 * undo through the overlay callback and leaves the timeline showing no effects. The test first
 * applies one effect with the same call sequence the editor uses: open the visual effects tool,
 * set the progress, start an effect, extend it to an end position and clear the selection. It
 * copies the shown list before the undo so the state before and after can both be asserted.
 */
package com.fenriro.sdk.veui.ui.widget

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.fenriro.sdk.editor.R
import com.fenriro.sdk.editor.model.TimelineEntryPosition
import com.fenriro.sdk.veui.ui.unused
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EditorOverlayUndoTest {

    @Test
    fun undoButtonReportsTheUndoAndTakesBackTheLastTimelineEffect() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val overlay = EditorOverlayView(activity)
        val calls = mutableListOf<String>()
        // Only the two recorded callbacks are overridden; every other EditorCallback method goes
        // to the object returned by unused().
        overlay.callback = object : EditorOverlayView.EditorCallback by unused() {
            override fun onEffectSelected(id: Int) { calls += "selected" }
            override fun onEffectUndone() { calls += "undone" }
        }
        activity.setContentView(overlay, ViewGroup.LayoutParams(1000, 1800))
        // Past the overlay's tap debounce, as on a device, whose clock runs from boot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        overlay.setDuration(10_000)
        // A lambda rather than a value, so each call reads the effects view's current list.
        val shown = { overlay.findViewById<TimelineEffectsView>(R.id.timelineEffectsView).effectsList }

        // The visual effects tool, then an effect held from 1 s to 4 s, as EditorFragment drives it.
        overlay.findViewById<View>(R.id.editorVisualEffectsBtn).performClick()
        overlay.setProgressPosition(1_000)
        overlay.applyTimelineEffect(1)
        overlay.applyTimelineOverlay(4_000)
        overlay.clearTimelineSelection()
        // toList copies the list here, so the undo below cannot change what applied holds.
        val applied: List<TimelineEntryPosition> = shown().toList()
        overlay.findViewById<View>(R.id.editorEffectUndoBtn).performClick()

        assertEquals(1, applied.size)
        // The order matters: the selection made while applying must be reported before the undo,
        // and no other recorded callback may fire.
        assertEquals(listOf("selected", "undone"), calls)
        assertEquals(emptyList<TimelineEntryPosition>(), shown().toList())
    }
}
