package com.fenriro.sdk.core.ui

import android.os.SystemClock
import android.view.View

/**
 * A class used to perform safe click which supports debounce
 */
class SafeClickListener(
    /**
     * Interval in msec
     */
    private var minIntervalMs: Int,
    private val onSafeCLick: (View) -> Unit
) : View.OnClickListener {

    private var lastClickTime = 0L

    override fun onClick(v: View) {
        val timeNow = SystemClock.elapsedRealtime()
        // Clicks closer than minIntervalMs to the last accepted one are dropped, e.g. with 500 ms,
        // clicks at 1000 and 1300 keep only the first.
        if (timeNow - lastClickTime < minIntervalMs) {
            return
        }

        lastClickTime = SystemClock.elapsedRealtime()
        onSafeCLick(v)
    }
}
