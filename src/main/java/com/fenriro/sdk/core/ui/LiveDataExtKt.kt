package com.fenriro.sdk.core.ui

import androidx.lifecycle.MutableLiveData

/**
 * Each call wraps Unit in a new ConsumableValue, so every post is a distinct event.
 */
fun MutableLiveData<ConsumableValue<Unit>>.postUnitEvent() {
    postValue(ConsumableValue(Unit))
}
