/*
 * An observer that detaches itself from the given LiveData on its first change and does nothing
 * else.
 */
package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

class ObserveOnceObserver(
            private val data: LiveData<*>
    ) : Observer<Any> {
        override fun onChanged(t: Any?) {
            data.removeObserver(this)
        }
    }
