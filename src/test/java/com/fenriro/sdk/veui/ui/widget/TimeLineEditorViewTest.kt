package com.fenriro.sdk.veui.ui.widget

import android.view.View
import com.fenriro.sdk.editor.R
import com.fenriro.sdk.editor.model.TimelineEntryPosition
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TimeLineEditorViewTest {

    private lateinit var timeline: TimeLineEditorView

    private val shown: List<TimelineEntryPosition>
        get() = timeline.findViewById<TimelineEffectsView>(R.id.timelineEffectsView).effectsList

    @Before
    fun setUp() {
        timeline = TimeLineEditorView(RuntimeEnvironment.getApplication())
        timeline.measure(
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY)
        )
        timeline.layout(0, 0, 1000, 100)
        timeline.setDuration(10_000)
    }

    /** Presses an effect at [from] ms, holds it to [to] ms and releases it. */
    private fun applyEffect(from: Int, to: Int, color: Int) {
        timeline.setProgressPosition(from)
        timeline.trimEffects(color)
        timeline.moveEffects(to)
        timeline.saveEffects()
    }

    @Test
    fun undoRestoresTheEffectsBeforeTheLastOne() {
        applyEffect(1_000, 4_000, 1)
        applyEffect(2_000, 3_000, 2)
        assertEquals(3, shown.size)

        timeline.restoreEffects()
        assertEquals(1, shown.size)
        assertEquals(0.1f, shown[0].startPosition, 0.001f)
        assertEquals(0.4f, shown[0].endPosition, 0.001f)
    }

    @Test
    fun undoOnEmptyHistoryLeavesNothing() {
        timeline.restoreEffects()
        assertTrue(shown.isEmpty())
    }
}
