/*
 * Delays a text callback until typing pauses. Each text change cancels the pending dispatch, and
 * afterTextChanged posts it again on the TextView for delayMillis, so only the last edit in a
 * burst reaches the callback, carrying the view's current text. Detaching the view from its window
 * drops the pending dispatch and unregisters the detach listener.
 */
package com.fenriro.sdk.core.extensions

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

internal class DebouncedTextWatcher(
    private val delayMillis: Long,
    private val callback: (text: String) -> Unit,
    private val textView: TextView,
) : TextWatcher {

    /**
     * A single shared Runnable instance lets removeCallbacks cancel exactly what postDelayed
     * queued.
     */
    private val pendingRunnable = Runnable { dispatchText() }

    private val attachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(view: View) = Unit
        override fun onViewDetachedFromWindow(view: View) = release()
    }

    init {
        textView.addOnAttachStateChangeListener(attachListener)
    }

    private fun release() {
        textView.removeCallbacks(pendingRunnable)
        textView.removeOnAttachStateChangeListener(attachListener)
    }

    private fun dispatchText() {
        callback(textView.text.toString())
    }

    override fun afterTextChanged(s: Editable?) {
        with(textView) {
            postDelayed(pendingRunnable, delayMillis)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        with(textView) {
            // Stop earlier since we need to debounce for [delayMillis] after latest keypress
            removeCallbacks(pendingRunnable)
        }
    }
}
