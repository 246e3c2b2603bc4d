package com.fenriro.sdk.core.domain

/**
 * Takes a user action (a tap on the record button) with the time it happened, while enabled.
 */
interface ActionHandler {
    fun isEnabled(): Boolean

    fun onActionPerInterval(timeMs: Long)
}
