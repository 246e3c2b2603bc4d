/*
 * A MediatorLiveData whose observeWith wraps a Kotlin lambda in an Observer tied to the owner's
 * lifecycle.
 */
package com.fenriro.sdk.core.ui.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class LiveDataObserver<T> : MediatorLiveData<T>() {

    fun observeWith(owner: LifecycleOwner, observer: (T) -> Unit) {
        observe(owner, Observer { observer(it) })
    }
}
