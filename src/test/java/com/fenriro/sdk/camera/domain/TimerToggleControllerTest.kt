/*
 * Checks that TimerToggleController steps through the timer entries a CameraModeSource offers.
 * Each call to setTimerView passes the entry now in use; the test reads which entry the navigator
 * was told to show and the toast that announces it. After the last entry it wraps to the first, a
 * null current entry starts at the first, and an entry with a negative duration is announced as
 * off.
 */
package com.fenriro.sdk.camera.domain

import androidx.fragment.app.Fragment
import com.fenriro.sdk.ar.handler.CameraModeSource
import com.fenriro.sdk.ar.handler.TimerEntry
import com.fenriro.sdk.ar.handler.TimerNavigator
import com.fenriro.sdk.core.ui.widget.TitledImageView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TimerToggleControllerTest {

    /**
     * The first argument is a duration in milliseconds, as the toasts show: 3_000 is announced as
     * "3s".
     */
    private val off = TimerEntry(0, 1)
    private val three = TimerEntry(3_000, 2)
    private val ten = TimerEntry(10_000, 3)
    private val modes = object : CameraModeSource {
        override fun getAvailableModes() = listOf(off, three, ten)
    }
    /**
     * Collects every entry passed to showTimer, so shown.last() is the one the latest tap chose.
     */
    private val shown = mutableListOf<TimerEntry>()
    private val navigator = object : TimerNavigator {
        override fun showTimer(entry: TimerEntry) {
            shown += entry
        }

        override fun showDialog(dialogFragment: Fragment, tag: String) = Unit
    }
    /**
     * Built on the Robolectric application context, so the controller has a real view to update
     * without any activity.
     */
    private val button = TitledImageView(RuntimeEnvironment.getApplication())
    private val controller = TimerToggleController(modes)

    @Test
    fun eachTapMovesToTheNextTimerAndSaysSo() {
        controller.setTimerView(navigator, off, button)
        assertEquals(three, shown.last())
        assertEquals("Timer: 3s", ShadowToast.getTextOfLatestToast())

        // The controller keeps no position of its own here: passing three gives ten, the entry
        // after it in the list.
        controller.setTimerView(navigator, three, button)
        assertEquals(ten, shown.last())
        assertEquals("Timer: 10s", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theLastTimerWrapsToOffAndAnUnknownOneStartsAtTheFirst() {
        controller.setTimerView(navigator, ten, button)
        assertEquals(off, shown.last())
        assertEquals("Timer off", ShadowToast.getTextOfLatestToast())

        // Null is not in the list, so stepping starts from the beginning and gives off, as the
        // wrap from ten did.
        controller.setTimerView(navigator, null, button)
        assertEquals(off, shown.last())
    }

    @Test
    fun aNegativeTimerCountsAsOff() {
        val negative = TimerEntry(-1_000, 4)
        // This source lists only off and negative, so the step from off lands on the -1_000 entry.
        TimerToggleController(object : CameraModeSource {
            override fun getAvailableModes() = listOf(off, negative)
        }).setTimerView(navigator, off, button)
        assertEquals(negative, shown.last())
        assertEquals("Timer off", ShadowToast.getTextOfLatestToast())
    }
}
