/*
 * Moves the timer to the mode after the current one in the available list, announces it with a
 * toast and passes it to the navigator. A null or unlisted current mode makes indexOf return -1,
 * so (-1 + 1) % size picks the first mode. With three modes, the one at index 2 wraps to index 0.
 * An empty list makes the modulo divide by zero and throw.
 */
package com.fenriro.sdk.camera.domain

import com.fenriro.sdk.resources.Strings
import com.fenriro.sdk.ar.handler.CameraModeSource
import com.fenriro.sdk.ar.handler.CameraOverlay
import com.fenriro.sdk.ar.handler.TimerEntry
import com.fenriro.sdk.ar.handler.TimerNavigator
import com.fenriro.sdk.ar.handler.isPositive
import com.fenriro.sdk.core.ui.extensions.showToast
import com.fenriro.sdk.core.ui.widget.TitledImageView
import java.util.concurrent.TimeUnit

/**
 * Controller to provide toggling timer mode behavior.
 * Switches to the next of the available modes in a cycle.
 */
class TimerToggleController(
        private val timerStateProvider: CameraModeSource
) : CameraOverlay {
    override fun setTimerView(handler: TimerNavigator, current: TimerEntry?, timerButton: TitledImageView) {
        val modes = timerStateProvider.getAvailableModes()
        val index = modes.indexOf(current)
        val newMode = modes[(index + 1) % modes.size]
        val context = timerButton.context
        // A positive mode shows its duration in whole seconds, so 3000 ms shows as 3.
        val message =
                if (newMode.isPositive()) context.getString(Strings.notification_timer_on,
                        TimeUnit.MILLISECONDS.toSeconds(newMode.durationMs)
                )
                else context.getString(Strings.notification_timer_off)
        context.showToast(message)
        handler.showTimer(newMode)
    }
}
