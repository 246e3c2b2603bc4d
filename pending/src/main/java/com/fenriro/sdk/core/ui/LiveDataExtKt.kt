package com.fenriro.sdk.core.ui

import androidx.lifecycle.i0

/**
 * Each call wraps Unit in a new ConsumableValue, so every post is a distinct event.
 */
fun i0<ConsumableValue<Unit>>.postUnitEvent() {
    b(ConsumableValue(Unit))
}
