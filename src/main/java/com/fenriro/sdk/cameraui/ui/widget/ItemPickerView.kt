/*
 * A horizontal row of child views selected by touch. Each down or move event picks the child under
 * the finger, selects every child whose tag equals that child's tag, and then passes the hit view
 * to changeCallback.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children

internal class ItemPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var changeCallback: OnItemSelectedListener? = null

    /**
     * Hit rects are in this view's coordinates, the same space as the event, so the first child
     * containing the point wins. The result is null for touches between or outside children.
     */
    private fun findChildAt(event: MotionEvent): View? {
        val childCount = childCount
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            val viewRect = Rect()
            view.getHitRect(viewRect)
            if (viewRect.contains(event.x.toInt(), event.y.toInt())) {
                return view
            }
        }
        return null
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListener() {
        orientation = HORIZONTAL
        setOnTouchListener { v: View, event: MotionEvent ->
            return@setOnTouchListener onTouch(
                v,
                event
            )
        }
    }

    private fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val view = findChildAt(event)
                if (view != null) {
                    val tag = view.tag
                    // A child with a null tag fails here, because setSelectedByTag takes a
                    // non-null value.
                    setSelectedByTag(tag)
                    changeCallback?.onItemSelected(view)
                }
            }
        }
        // Every event is consumed, including up and cancel, so this view keeps receiving the whole
        // gesture.
        return true
    }

    interface OnItemSelectedListener {
        fun onItemSelected(view: View)
    }

    init {
        setupTouchListener()
    }

    fun setItems(items: List<View>) {
        for (item in items) {
            addView(item)
        }
    }

    fun setSelectedByTag(value: Any) {
        for (child in children) {
            // Tags are compared with equals, so children sharing a tag are selected together.
            child.isSelected = child.tag == value
        }
    }
}
