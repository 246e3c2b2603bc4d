/*
 * Holds a start and an end position, each as a window, a time and a total, and checks whether a
 * time bundle falls inside that range.
 */
package com.fenriro.sdk.effects.timeline

import com.fenriro.sdk.editor.info.TimeBundle

open class TimeSpan protected constructor(
    var startWindow: Int,
    var startTime: Int,
    var startTotal: Int,
    var endWindow: Int,
    var endTime: Int,
    var endTotal: Int
) {
    /**
     * Any time in a window strictly between start and end matches, while in the start or end
     * window only that edge's time is compared, and totals are ignored. Example: start 2/500, end
     * 4/100 accepts 3/any and 2/600 but not 4/200.
     */
    fun isWithin(timeBundle: TimeBundle): Boolean {
        val window = timeBundle.window
        val time = timeBundle.time

        if (startWindow + 1 <= window && window < endWindow) return true
        if (window == startWindow && window == endWindow) {
            if (startTime <= time && time <= endTime) return true
        } else if (window == startWindow) {
            if (startTime <= time) return true
        } else if (window == endWindow) {
            if (time <= endTime) return true
        }
        return false
    }

    val isUnbounded: Boolean
        get() = endWindow == Int.MAX_VALUE || endTime == Int.MAX_VALUE

    override fun toString(): String {
        return (", startWindow = " + startWindow
                + ", startTime = " + startTime
                + ", startTotal = " + startTotal
                + ", endWindow = " + endWindow
                + ", endTime = " + endTime
                + ", endTotal = " + endTotal)
    }
}
