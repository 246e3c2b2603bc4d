package com.fenriro.sdk.veui.ui.editor

/**
 * Invokes the wrapped callback with `false`.
 */
internal class FalseCallbackThree(private val callback: (Boolean) -> Unit) : () -> Unit {
    /**
     * Ignores any state: every call passes false to the wrapped callback.
     */
    override fun invoke() = callback(false)
}
