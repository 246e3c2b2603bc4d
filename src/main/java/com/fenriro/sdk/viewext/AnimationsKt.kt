/*
 * Builds unstarted ValueAnimators for a view's uniform scale or its bottom margin, leaving the
 * start to the caller. The margin animator stores itself under the R.id.tag_current_animator tag,
 * where startMarginAnimation finds it and cancels it before starting another.
 */
package com.fenriro.sdk.viewext

import android.animation.ValueAnimator
import android.view.View
import com.fenriro.sdk.core.ui.extensions.defaultInterpolator
import com.fenriro.sdk.core.ui.extensions.setMargins
import com.fenriro.sdk.editor.R

fun View.animateScale(targetScale: Float): ValueAnimator {
    // The animation starts from the current scaleY, so if scaleX differs it jumps to that value on
    // the first frame.
    val scaleAnimator = ValueAnimator.ofFloat(scaleY, targetScale)
    scaleAnimator.interpolator = defaultInterpolator
    scaleAnimator.addUpdateListener { updateScale(this, it) }
    return scaleAnimator
}


fun View.animateBottomMargin(
    currentBottomMargin: Int,
    targetBottomMargin: Int
): ValueAnimator {
    return ValueAnimator.ofInt(currentBottomMargin, targetBottomMargin).apply {
        setTag(R.id.tag_current_animator, this)
        addUpdateListener { updateBottomMargin(this@animateBottomMargin, it) }
        duration = 250
        interpolator = defaultInterpolator
    }
}

private fun updateBottomMargin(
    bottomMarginAnimator: View,
    animator: ValueAnimator
) {
    bottomMarginAnimator.setMargins(
        bottom = (animator.animatedValue as Int)
    )
}

private fun updateScale(
    scaleAnimator: View,
    animator: ValueAnimator
) {
    scaleAnimator.scaleX = animator.animatedValue as Float
    scaleAnimator.scaleY = animator.animatedValue as Float
}
