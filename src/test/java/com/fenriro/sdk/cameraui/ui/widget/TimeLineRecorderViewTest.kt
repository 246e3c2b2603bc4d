/*
 * Adds recorded durations to the timeline strip and checks its children. A zero-length entry adds
 * nothing, and the two real entries of 1000 and 500 ms give two progress views plus one further
 * child, the divider between them.
 */
package com.fenriro.sdk.cameraui.ui.widget

import androidx.core.view.children
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TimeLineRecorderViewTest {

    @Test
    fun entriesAreSplitByDividerAndEmptyDurationsSkipped() {
        val view = TimeLineRecorderView(RuntimeEnvironment.getApplication())
        view.setTimeLineMode(TimeLineRecorderView.TimeLineMode(60000L))
        view.addEntry(1000L)
        view.addEntry(0L)
        view.addEntry(500L)
        assertEquals(3, view.childCount)
        assertEquals(listOf(1000L, 500L),
            view.children.filterIsInstance<RecordingProgressView>().map { it.durationMs }.toList())
    }
}
