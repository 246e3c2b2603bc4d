/*
 * Runs a click only if more than the configured duration has passed since the last accepted click.
 * The time is recorded before the handler runs.
 */
package com.fenriro.sdk.core.media

import android.os.SystemClock
import android.view.View
import com.fenriro.sdk.core.ui.DurationConfig

/**
 * Blocks button click events that are performed more often than configurable
 */
class DebouncedClickGuard : ViewAnimator {
    var lastClickTime: Long = 0
        private set
    private val clickConfig = DurationConfig.INSTANCE.duration

    override fun setDelay(delay: Long) {
        lastClickTime = delay
    }

    override fun animate(view: View, onClick: (View) -> Unit) {
        if (isAnimating()) {
            setDelay(SystemClock.elapsedRealtime())
            onClick(view)
        }
    }

    /**
     * The check is strictly greater: with a 500 ms duration, a click exactly 500 ms later is
     * dropped.
     */
    override fun isAnimating(): Boolean =
        SystemClock.elapsedRealtime() - lastClickTime > clickConfig.milliseconds
}
