package com.fenriro.sdk.core.ui.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class LiveDataObserver<T> : MutableLiveData<T>() {

    fun observeWith(owner: LifecycleOwner, observer: (T) -> Unit) {
        // Each call registers a new observer, removed when the owner is destroyed.
        observe(owner, Observer { observer(it) })
    }
}
