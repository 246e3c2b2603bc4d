/*
 * Mirrors a LiveData into a LiveDataObserver, skipping nulls so it keeps the last non-null value.
 */
package com.fenriro.sdk.core.ui.extensions

import androidx.lifecycle.LiveData

fun <T> LiveData<out T?>.toMediatorLiveData(): LiveDataObserver<T> =
    LiveDataObserver<T>().apply {
        addSource(this@toMediatorLiveData) { value ->
            value?.let {
                this.value = it
            }
        }
    }
