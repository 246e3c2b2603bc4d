/*
 * Places a content view between two image handles in a horizontal row, tagging the content as
 * EFFECT and each handle with its own pointer target. The handles stay invisible until the layout
 * is selected. While a handle is hidden, touches inside its hit rect are refused so they reach
 * views below; the rect is refreshed on each layout. A touch on any child copies that child's
 * target onto the layout as its drag mode, and a down on a handle fires a long click. getX and
 * setX shift by the left handle's width, so callers work with the content's left edge.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.children
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineEffectsContainerView.HitTarget

@SuppressLint("ViewConstructor")
internal class PointerContainerLayout constructor(
    val leftPointerDrawableResId: Int,
    val rightPointerDrawableResId: Int,
    val contentView: View,
    context: Context
) : LinearLayout(context, null, 0) {

    val leftPointer: View = ImageView(context).apply {
        setupPointer(this, HitTarget.LEFT_POINTER)
    }
    private val rightPointer = ImageView(context).apply {
        setupPointer(this, HitTarget.RIGHT_POINTER)
    }
    private val touchListener = OnTouchListener { v, event -> onPointerTouch(v, event) }

    private val leftHitRect = Rect()
    private val rightHitRect = Rect()

    init {
        orientation = HORIZONTAL

        contentView.setDragMode(HitTarget.EFFECT)

        // Order matters: child 0 must be the left handle, because pointerWidth reads its width.
        addView(leftPointer)
        addView(contentView, contentView.layoutParams)
        addView(rightPointer)

        setPointersVisibility(false)

        children.forEach {
            it.setOnTouchListener(touchListener)
        }
    }

    /**
     * contentView must already have layout params, and their height is used as a pixel size. The
     * handle is twice the drawable's intrinsic width, and the matrix centers the image vertically
     * and pushes it to the inner side: END for left, START for right. Example: a 10x20 drawable
     * beside 60 px content gives a 20x60 view and destination 0,20 to 20,40, so the image sits at
     * x 10 to 20.
     */
    private fun setupPointer(view: ImageView, hitTarget: HitTarget) {
        val drawableResId = when (hitTarget) {
            HitTarget.LEFT_POINTER -> leftPointerDrawableResId
            HitTarget.RIGHT_POINTER -> rightPointerDrawableResId
            else -> throw IllegalArgumentException("Not supported type")
        }

        val drawable = requireNotNull(
            ContextCompat.getDrawable(
                view.context,
                drawableResId
            )
        )

        val contentHeight = contentView.layoutParams.height

        view.layoutParams = LayoutParams(drawable.intrinsicWidth * 2, contentHeight)

        val vw = drawable.intrinsicWidth
        val vh = drawable.intrinsicHeight
        val heightDiff =
            ((contentHeight - drawable.intrinsicHeight) / 2f)

        val src = RectF(Rect(0, 0, vw, vh))
        val dst = RectF(0f, heightDiff, vw * 2f, vh + heightDiff)

        view.scaleType = ImageView.ScaleType.MATRIX
        val matrix = Matrix()
        val scaleToFit = when (hitTarget) {
            HitTarget.LEFT_POINTER -> Matrix.ScaleToFit.END
            HitTarget.RIGHT_POINTER -> Matrix.ScaleToFit.START
            else -> throw IllegalArgumentException("Not supported type")
        }
        matrix.setRectToRect(src, dst, scaleToFit)
        view.imageMatrix = matrix

        view.setImageDrawable(drawable)
        view.setDragMode(hitTarget)
    }

    /**
     * Lets the layout listener in setX reach the base setX without going through the shifted
     * override.
     */
    private fun applyX(x: Float) = super.setX(x)

    /**
     * Returns false so the child's own touch handling still runs after the drag mode is recorded.
     */
    private fun onPointerTouch(view: View, event: MotionEvent): Boolean {
        setDragMode(view.getDragMode())
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            if (view == leftPointer || view == rightPointer) {
                performLongClick()
            }
        }
        return false
    }

    private fun pointerWidth() = getChildAt(0).width

    private fun setPointersVisibility(visible: Boolean) {
        leftPointer.visibility = if (visible) VISIBLE else INVISIBLE
        rightPointer.visibility = if (visible) VISIBLE else INVISIBLE
    }

    /**
     * Only the handle that matches the current drag mode is changed; EFFECT or no mode does
     * nothing.
     */
    fun setDragActivated(activated: Boolean) {
        (when (getDragMode()) {
            HitTarget.LEFT_POINTER -> leftPointer
            HitTarget.RIGHT_POINTER -> rightPointer
            else -> return
        }).isActivated = activated
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val x = ev.x.toInt()
        val y = ev.y.toInt()

        // A hidden handle's area declines the event, so this layout does not take touches there.
        return if ((leftHitRect.contains(x, y) && leftPointer.visibility != VISIBLE) ||
            (rightHitRect.contains(x, y) && rightPointer.visibility != VISIBLE)
        ) {
            false
        } else {
            super.dispatchTouchEvent(ev)
        }
    }

    /**
     * Adds the handle width back, so getX returns the value that was passed to setX.
     */
    override fun getX(): Float = super.getX() + pointerWidth()

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        leftPointer.getHitRect(leftHitRect)
        rightPointer.getHitRect(rightHitRect)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children are measured with unbounded width. The result is the three widths summed with
        // the content's height, ignoring the parent's width limit.
        super.onMeasure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec)
        setMeasuredDimension(
            leftPointer.measuredWidth + rightPointer.measuredWidth + contentView.measuredWidth,
            contentView.measuredHeight
        )
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        setPointersVisibility(selected)
    }

    /**
     * The given x is the content's left edge. Before the first layout, the handle width may still
     * be zero, so the position is applied again once by a one-shot layout listener. Example: x 100
     * with a 24 px handle puts the layout at 76.
     */
    override fun setX(x: Float) {
        super.setX(x - pointerWidth())
        if (!ViewCompat.isLaidOut(this) || isLayoutRequested) {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    applyX(x - pointerWidth())
                }
            })
        } else {
            applyX(x - pointerWidth())
        }
    }
}
