package com.fenriro.sdk.core.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import java.lang.ref.WeakReference

// Screen UI component that delivers results of type T to a host component of type V
interface ScreenComponent<T, V : Any> {
    /**
     * Content carries the result itself; RequestUi carries only an Intent and no T value. Hosts
     * are passed as WeakReference so the component does not keep them alive.
     */
    sealed class ComponentResult<out T> {
        data class Content<out T>(val content: T) : ComponentResult<T>()
        data class RequestUi<out T>(val intent: Intent) : ComponentResult<T>()
    }

    // Creates either the content or an intent that requests UI; null when there is no result
    fun createResult(context: Context, launch: Bundle): ComponentResult<T>?

    // Attaches the host component; does nothing by default
    fun attachView(hostComponent: WeakReference<V>) {
    }

    // Handles the result intent for the host component
    fun handleResult(view: WeakReference<V>, intent: Intent, handler: (T) -> Unit)
}
