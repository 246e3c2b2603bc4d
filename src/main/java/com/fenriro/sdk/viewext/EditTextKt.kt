/*
 * Hides the cursor and drops composing text, or enables the field with a cursor and focus.
 */
package com.fenriro.sdk.viewext

import android.widget.EditText

fun EditText.clearInput() {
    this.isCursorVisible = false
    this.hint = ""
    this.clearComposingText()

}

fun EditText.enableInput() {
    this.isEnabled = true
    this.isCursorVisible = true
    this.requestFocus()
}
