package com.fenriro.sdk.ar.handler

/**
 * Zero and a negative durationMs both count as no timer.
 */
fun TimerEntry.isPositive(): Boolean {
    return durationMs > 0L
}
