package com.fenriro.sdk.ar.handler

/**
 * Only exactly zero is excluded, so a negative durationMs also counts as positive.
 */
fun TimerEntry.isPositive(): Boolean {
    return durationMs != 0L
}
