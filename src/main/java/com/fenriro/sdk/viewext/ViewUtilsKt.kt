/*
 * Builds a rounded, shadowed background drawable from color and dimension resources, and changes a
 * view's height or animates its bottom margin. startMarginAnimation cancels any animator that
 * animateBottomMargin stored under R.id.tag_current_animator, then starts a new one.
 */
package com.fenriro.sdk.viewext

import android.animation.Animator
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import com.fenriro.sdk.editor.R

fun View.createShadowDrawable(
    @ColorRes backgroundColorRes: Int,
    @DimenRes shadowRadius: Int,
    @ColorRes shadowColor: Int,
    @DimenRes shadowSpread: Int,
    gravity: Int
): Drawable {

    val radius = context.resources.getDimensionPixelSize(shadowRadius).toFloat()
    val padding = context.resources.getDimensionPixelSize(shadowSpread)
    val backGroundColor = ContextCompat.getColor(context, backgroundColorRes)
    val shadowColorInt = ContextCompat.getColor(context, shadowColor)

    // Eight values give an x and y radius for each corner, so all four corners share one rounding.
    val outR = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)

    val rect = Rect()

    val dx: Int
    val dy: Int

    rect.left = padding
    rect.right = padding

    // The shadow is shifted away from the side the drawable is attached to
    when (gravity) {
        Gravity.CENTER -> {
            rect.top = padding
            rect.bottom = padding
            dx = 0
            dy = 0
        }
        Gravity.TOP -> {
            rect.top = padding * 2
            rect.bottom = padding
            dx = 0
            // Integer division truncates toward zero, so a spread of 10 gives dy = -3 and the
            // shadow shifts 3 px up.
            dy = padding * -1 / 3
        }
        else -> {
            rect.top = padding
            rect.bottom = padding * 2
            dx = 0
            // For BOTTOM or any other gravity, a spread of 10 gives dy = 3, shifting the shadow
            // down.
            dy = padding / 3
        }
    }

    val shapeDrawable = ShapeDrawable().apply {
        // The doubled padding lies on the side toward which dy moves the shadow.
        setPadding(rect)
        paint.color = backGroundColor
        paint.setShadowLayer(radius / 3, dx.toFloat(), dy.toFloat(), shadowColorInt)
        shape = RoundRectShape(outR, null, null)
    }

    val drawable = LayerDrawable(arrayOf(shapeDrawable))
    // Every gravity gets the same insets: the spread on the left and right, and twice the spread
    // on the top and bottom.
    drawable.setLayerInset(0, padding, padding * 2, padding, padding * 2)

    return drawable
}

fun View.setViewHeight(height: Int): View {
    this.run {
        // layoutParams must already exist; the new height takes effect on the requested layout
        // pass.
        layoutParams.height = height
        requestLayout()
        return this
    }
}

fun View.startMarginAnimation(
    margin: Int
): Animator {
    val currentAnimator = getTag(R.id.tag_current_animator) as? Animator
    currentAnimator?.cancel()
    // Without margin layout params, the animation starts from 0 instead of the current bottom
    // margin.
    return (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin?.let { currentMargin ->
        animateBottomMargin(currentMargin, margin).apply {
            start()
        }
    } ?: animateBottomMargin(0, margin).apply {
        start()
    }
}
