/*
 * A round color swatch that draws an oval fill and, on top of it, a themed state-list overlay that
 * follows setActivated. color sets a solid fill and colors sets a gradient, and both drawables are
 * sized to the whole view in onSizeChanged.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View
import com.fenriro.sdk.core.ui.extensions.getThemeResourceId
import com.fenriro.sdk.resources4.R.attr as AttrIds

class CheckableColorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * Null when the theme attribute does not resolve to a StateListDrawable; only the fill is
     * drawn then.
     */
    private val stateDrawable: StateListDrawable?
    private val fillDrawable: GradientDrawable

    var color: Int = Color.TRANSPARENT
        set(value) {
            field = value
            fillDrawable.setColor(color)
        }

    var colors: IntArray = intArrayOf(Color.WHITE)
        set(value) {
            field = value
            fillDrawable.colors = field
        }

    init {
        fillDrawable = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
        }

        stateDrawable = context.getDrawable(
            context.getThemeResourceId(
                AttrIds.editorTextColorItemBackground
            )
        ) as? StateListDrawable
    }

    override fun onDraw(canvas: Canvas) {
        // The fill is drawn first so that the state overlay sits on top of it.
        fillDrawable.draw(canvas)
        stateDrawable?.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fillDrawable.setBounds(0, 0, w, h)
        stateDrawable?.setBounds(0, 0, w, h)
    }

    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        val states = if (activated) {
            intArrayOf(android.R.attr.state_activated)
        } else {
            // An empty state set returns the overlay to its default, non-activated item.
            intArrayOf()
        }
        stateDrawable?.state = states
        invalidate()
    }
}
