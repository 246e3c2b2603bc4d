package com.fenriro.sdk.veui.ui.widget

import android.text.Editable
import android.widget.EditText
import com.fenriro.sdk.editor.R
import com.fenriro.sdk.veui.ui.MaxLinesTextWatcher

internal class LinesLimitWatcher(textField: EditText) : MaxLinesTextWatcher(
    textField,
    textField.context.resources.getInteger(R.integer.interaction_poll_answer_lines_limit)
) {

    /**
     * Resizes from the text as it is after the change, after the line limit logic in super.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        super.beforeTextChanged(s, start, count, after)
    }

    override fun afterTextChanged(s: Editable?) {
        super.afterTextChanged(s)
        // Held weakly; nothing happens once the field is gone.
        editTextRef.get()?.let {
            EditTextSizer.updateTextSize(it, s)
        }
    }
}
