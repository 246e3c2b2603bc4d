/*
 * Combines a single text field and a cancel button into a search bar configured from XML
 * attributes. The init block applies the icon, hint, background, tint, cancel label and
 * appearance, cursor and a length cap. It then adds a watcher that shows the cancel button only
 * while there is text. The text property is the shared write path for cancel, paste and callers:
 * it sets the field and moves the caret to the end. Focus listeners, activation and the context
 * menu all act on the inner field, and paste is the only menu entry.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.ContextMenu
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenriro.sdk.core.extensions.addDebouncedTextWatcher
import com.fenriro.sdk.core.ui.LayoutIds
import com.fenriro.sdk.core.ui.StringResources
import com.fenriro.sdk.core.ui.StyleIds
import com.fenriro.sdk.core.ui.StyleableIds
import com.fenriro.sdk.core.ui.ViewIds
import com.fenriro.sdk.core.ui.extensions.setTextAppearanceCompat
import kotlinx.android.synthetic.main.view_editor_search.view.*

class EditorSearchView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    // Limits the number of characters in the field; XML can replace the default of 50, and both
    // the input filter and paste truncation read this value.
    private var maxQueryLength: Int = 50

    init {
        inflate(context, LayoutIds.view_editor_search, this)

        context.obtainStyledAttributes(attr, StyleableIds.EditorSearchView).apply {
            getResourceId(StyleableIds.EditorSearchView_editor_search_icon, 0).apply {
                // A resource id of 0 means no drawable for this call, so when the attribute is
                // missing no start icon is drawn.
                editorSearchTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(this, 0, 0, 0)
            }

            getString(StyleableIds.EditorSearchView_editor_search_hint).orEmpty().also {
                editorSearchTextView.hint = it
            }

            getResourceId(StyleableIds.EditorSearchView_editor_search_background, 0).also {
                editorSearchTextView.setBackgroundResource(it)
            }

            getColorStateList(StyleableIds.EditorSearchView_editor_search_background_tint).also {
                editorSearchTextView.backgroundTintList = it
            }

            getColorStateList(StyleableIds.EditorSearchView_editor_search_hint_color).also {
                editorSearchTextView.setHintTextColor(it)
            }

            getString(StyleableIds.EditorSearchView_editor_search_cancel_text).orEmpty().also {
                editorSearchCancelButton.text = it
            }

            getResourceId(StyleableIds.EditorSearchView_editor_search_cancel_text_appearance, StyleIds.TextWhite17)
                .also {
                    editorSearchCancelButton.setTextAppearanceCompat(it)
                }

            getResourceId(StyleableIds.EditorSearchView_editor_search_cursor, 0).also {
                if (it != 0) {
                    // Only a nonzero id replaces the cursor, so leaving out the attribute keeps
                    // the platform default.
                    setCursorDrawable(it)
                }
            }
            maxQueryLength = getInteger(StyleableIds.EditorSearchView_editor_search_max_query_length, 50)


            // Set after maxQueryLength is read, so typed input stops at the configured length.
            editorSearchTextView.filters = arrayOf(InputFilter.LengthFilter(maxQueryLength))
            recycle()
        }

        editorSearchTextView.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Null or empty text hides the button, so clearing through cancel hides it
                    // too.
                    editorSearchCancelButton.visibility = if (s.isNullOrEmpty()) GONE else VISIBLE
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            }
        )

        editorSearchCancelButton.setOnClickListener(::onCancelClicked)
    }

    private fun onCancelClicked(view: View) {
        // Goes through the text setter, which fires the watcher above and hides the button.
        text = ""
    }

    private fun onPasteMenuItemClicked(clipContent: CharSequence, searchView: EditorSearchView, item: MenuItem): Boolean {
        // With a cap of 50, an 80-character clip is cut to its first 50 characters before it is
        // set.
        val value = clipContent.toString().run {
            if (length > maxQueryLength) {
                substring(0, maxQueryLength)
            } else {
                this
            }
        }
        text = value
        return true
    }

    private fun onEditorActionDone(listener: () -> Boolean, textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return if (actionId == EditorInfo.IME_ACTION_DONE) {
            // For Done, the listener's result becomes the handled flag; any other action is
            // reported as handled without calling the listener.
            listener.invoke()
        } else {
            true
        }
    }

    private fun setCursorDrawable(@DrawableRes drawableId: Int) {
        // API 29 and newer offer a public setter; on older versions TextView's private resource
        // field is written by reflection instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            editorSearchTextView.setTextCursorDrawable(drawableId)
        } else {
            // emulate SDK 29
            // See TextView's setTextCursorDrawable()
            runCatching {
                // get cursor resource id
                val field = TextView::class.java.getDeclaredField("mCursorDrawableRes")
                // If the field lookup or write throws, runCatching drops the error and the default
                // cursor stays.
                field.isAccessible = true
                field.set(editorSearchTextView, drawableId)
            }
        }
    }

    fun setHint(hint: String) {
        editorSearchTextView.hint = hint
    }

    fun setOnDoneActionListener(listener: () -> Boolean) {
        editorSearchTextView.setOnEditorActionListener { textView, actionId, event ->
            onEditorActionDone(listener, textView, actionId, event)
        }
    }

    // Reads never return null, because a null field text becomes an empty string.
    var text: String
        get() = editorSearchTextView.text?.toString().orEmpty()
        set(value) {
            editorSearchTextView.setText(value)
            // Puts the caret after the new text, as the length filter has cut it.
            editorSearchTextView.setSelection(editorSearchTextView.length())
        }

    // Focus callbacks are routed to the inner field, so listeners see the field's focus changes
    // rather than this container's.
    override fun getOnFocusChangeListener(): OnFocusChangeListener? {
        return editorSearchTextView.onFocusChangeListener
    }

    override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
        editorSearchTextView.onFocusChangeListener = l
    }

    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        isFocusable = activated
        isFocusableInTouchMode = activated
        // TYPE_NULL stops the field from taking keyboard text input until the view is activated
        // again.
        editorSearchTextView.inputType = if (activated) InputType.TYPE_CLASS_TEXT else InputType.TYPE_NULL
    }

    fun setDebouncedTextListener(debounceTimeout: Long, listener: (value: String) -> Unit) {
        // The callback receives the text as a String; timing is left to addDebouncedTextWatcher.
        editorSearchTextView.addDebouncedTextWatcher(debounceTimeout) {
            listener(it)
        }
    }

    override fun onCreateContextMenu(menu: ContextMenu?) {
        // Implement paste from clipboard only
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).run {
            // Only the first clip item is used, coerced to text; if there is no clip, the method
            // returns without adding any menu item.
            val clipContent = primaryClip?.run {
                getItemAt(0)?.coerceToText(context)
            } ?: return
            // Empty clip text also returns early, so no paste entry appears.
            if (clipContent.isEmpty()) return
            menu?.add(0, ViewIds.menuItemPaste, 0, context.getString(StringResources.menu_item_paste))?.setOnMenuItemClickListener {
                onPasteMenuItemClicked(clipContent, this@EditorSearchView, it)
            }
        }
    }
}
