/*
 * Undoes any edit that makes an EditText wrap past maxLines by putting back the text saved just
 * before the edit.
 */
package com.fenriro.sdk.veui.ui

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.lang.ref.WeakReference

open class MaxLinesTextWatcher
@JvmOverloads
constructor(owner: EditText, private val maxLines: Int = 1) : TextWatcher {
    private var previousText: String = ""
    // Held weakly so the watcher does not keep the EditText alive.
    protected val editTextRef: WeakReference<EditText> = WeakReference(owner)

    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        previousText = s.toString()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        editTextRef.get()?.let { editText ->
            if (editText.lineCount > maxLines) {
                // Example: with maxLines 1, typing a newline after "ab" leaves selectionStart at
                // 3; 3 - 1 = 2, which fits the restored length of 2.
                val selection = editText.selectionStart - 1
                editText.setText(previousText.toCharArray(), 0, previousText.length)
                editText.setSelection(if (selection >= editText.length()) editText.length() else selection)
            }
        }
    }

}
