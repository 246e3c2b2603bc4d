/*
 * Shows the text editing toolbar, made of font, color, alignment, fill background and done buttons
 * inflated from view_text_editor_actions. Each icon comes from the view's XML attributes, with
 * ic_default as the fallback. Clicks are forwarded to an optional ActionCallback. The alignment
 * and fill buttons change their own state first, and updateIcons keeps their images in step with
 * currentTextAlignment and fillBackground whenever either is set, whether by a click or by a
 * caller.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import com.fenriro.sdk.core.extensions.toInt
import com.fenriro.sdk.core.ui.extensions.setThrottledClickListener
import com.fenriro.sdk.resources4.R.drawable as DrawableIds
import com.fenriro.sdk.resources4.R.layout as LayoutIds
import com.fenriro.sdk.resources4.R.styleable as StyleableAttrs
import com.fenriro.sdk.resources4.R.id as ViewIds
import com.fenriro.sdk.veui.ui.HorizontalAlignment

class EditorTextActionsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Backing value for isTextFillBackground; writing it directly does not run updateIcons.
     */
    private var fillBackground = false
    private val fillIcons: IntArray
    // Indexed by HorizontalAlignment.index
    private val alignIcons: IntArray
    private val colorIcon: Int
    private val fontIcon: Int

    var actionCallback: ActionCallback? = null
    /**
     * Every assignment, from a caller or from the align button, redraws both icons. The initial
     * DEFAULT does not run the setter, so the first drawing happens in initListeners.
     */
    var currentTextAlignment = HorizontalAlignment.DEFAULT
        set(value) {
            field = value
            updateIcons()
        }
    var isTextFillBackground: Boolean
        get() = fillBackground
        set(value) {
            fillBackground = value
            updateIcons()
        }

    init {
        inflate(context, LayoutIds.view_text_editor_actions, this)
        val array = context.obtainStyledAttributes(attrs, StyleableAttrs.EditorTextActionsView)
        val fillOn =
            array.getResourceId(
                StyleableAttrs.EditorTextActionsView_icon_fill_background_on,
                DrawableIds.ic_default
            )
        val fillOff =
            array.getResourceId(
                StyleableAttrs.EditorTextActionsView_icon_fill_background_off,
                DrawableIds.ic_default
            )
        // Off comes first and on second, so fillBackground.toInt() selects the matching icon in
        // updateIcons.
        fillIcons = intArrayOf(fillOff, fillOn)
        val alignCenter =
            array.getResourceId(
                StyleableAttrs.EditorTextActionsView_text_align_center,
                DrawableIds.ic_default
            )
        val alignStart =
            array.getResourceId(
                StyleableAttrs.EditorTextActionsView_text_align_start,
                DrawableIds.ic_default
            )
        val alignEnd =
            array.getResourceId(StyleableAttrs.EditorTextActionsView_text_align_end, DrawableIds.ic_default)
        // The order center, start, end must agree with HorizontalAlignment.index, since
        // updateIcons reads this array by that index.
        alignIcons = intArrayOf(alignCenter, alignStart, alignEnd)
        colorIcon =
            array.getResourceId(StyleableAttrs.EditorTextActionsView_icon_edit_color, DrawableIds.ic_default)
        fontIcon =
            array.getResourceId(StyleableAttrs.EditorTextActionsView_icon_edit_font, DrawableIds.ic_default)
        array.recycle()
        // Called last because the button setup and updateIcons read fontIcon, colorIcon, fillIcons
        // and alignIcons, which are only assigned above.
        initListeners()
    }

    private fun initListeners() {
        findViewById<ImageView>(ViewIds.editorTextTypefaceBtn).apply {
            setImageResource(fontIcon)
            setThrottledClickListener {
                actionCallback?.onFontClick()
            }
        }
        findViewById<ImageView>(ViewIds.editorTextColorBtn).apply {
            setImageResource(colorIcon)
            setThrottledClickListener {
                actionCallback?.onColorClick()
            }
        }
        findViewById<TextView>(ViewIds.editorTextDoneBtn).apply {
            setThrottledClickListener {
                actionCallback?.onDoneClick()
            }
        }
        findViewById<ImageView>(ViewIds.editorTextAlignBtn).apply {
            setThrottledClickListener {
                // The alignment changes before the callback runs, so onAlignChanged finds the new
                // value in currentTextAlignment.
                currentTextAlignment = currentTextAlignment.next()
                actionCallback?.onAlignChanged()
                updateIcons()
            }
        }
        findViewById<ImageView>(ViewIds.editorTextFillBtn).apply {
            setThrottledClickListener {
                // The toggled value goes through the property setter and is then passed to
                // onFillChanged.
                isTextFillBackground = !isTextFillBackground
                actionCallback?.onFillChanged(isTextFillBackground)
                updateIcons()
            }
        }
        updateIcons()
    }


    /**
     * Refreshes both stateful buttons: the fill icon is set first, and also then sets the
     * alignment icon.
     */
    private fun updateIcons() = findViewById<ImageView>(ViewIds.editorTextFillBtn).setImageResource(
        fillIcons[fillBackground.toInt()]
    ).also {
        findViewById<ImageView>(ViewIds.editorTextAlignBtn).setImageResource(
            alignIcons[currentTextAlignment.index]
        )
    }

    /**
     * Shows or hides all members of the appearance parameters group together, and false makes them
     * GONE.
     */
    fun setSupportsAppearanceParams(supportsAppearanceParams: Boolean) {
        findViewById<Group>(ViewIds.editorTextAppearanceParamsGroup).isVisible = supportsAppearanceParams
    }

    /**
     * Each method is called from a click listener. When actionCallback is null these events are
     * dropped, but the fill and alignment state still change.
     */
    interface ActionCallback {
        fun onAlignChanged()
        fun onColorClick()
        fun onFillChanged(isFill: Boolean)
        fun onFontClick()
        fun onDoneClick()
    }
}
