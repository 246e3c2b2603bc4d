package com.fenriro.sdk.core.extensions

import android.widget.EditText

/**
 * Adds a text watcher that invokes [callback] once [delayMillis] have passed since the latest
 * text change.
 *
 * @param callback invoked with current input.
 */
fun EditText.addDebouncedTextWatcher(
    delayMillis: Long,
    callback: (text: String) -> Unit,
) = addTextChangedListener(DebouncedTextWatcher(delayMillis, callback, this))
