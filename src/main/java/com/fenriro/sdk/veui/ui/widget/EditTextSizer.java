/*
 * Sets an EditText's pixel text size from poll dimension resources, choosing the size by the
 * length of the text passed in.
 */
package com.fenriro.sdk.veui.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.widget.EditText;

import com.fenriro.sdk.resources4.R;
import com.fenriro.sdk.viewext.TextViewKt;

public final class EditTextSizer {
    public static final void updateTextSize(EditText editText, CharSequence charSequence) {
        applyPollTextSize(editText, charSequence);
    }

    // Short texts (up to 4 characters) get the larger poll text size
    static private final void applyPollTextSize(EditText textView, CharSequence text) {
        // Null text counts as long. "Yes" (3 chars) gets the max size and "Maybe?" (6) gets the
        // min. With no context or resources, the size becomes 0 px.
        int res = (text == null || text.toString().length() > 4) ? R.dimen.interaction_poll_min_text_size : R.dimen.interaction_poll_max_text_size;
        Context context = textView.getContext();
        Resources resources = context == null ? null : context.getResources();
        int dim = resources == null ? 0 : resources.getDimensionPixelSize(res);
        TextViewKt.setTextSizePx(textView, dim);
    }
}
