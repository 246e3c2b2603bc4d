/*
 * View helpers for margins and top insets, throttled clicks, one-shot inset listeners, alpha fades
 * that switch visibility, and clearing RecyclerView decorations. Both fade functions build their
 * animator in createAlphaAnimator, which stores it under the view tag ViewIds.tagCurrentAnimator.
 * Each fade first cancels the animator held under that tag, so only the latest fade on a view
 * keeps running.
 */
package com.fenriro.sdk.core.ui.extensions

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.view.WindowInsets
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.AnimationDuration
import com.fenriro.sdk.core.ui.DurationConfig
import com.fenriro.sdk.core.ui.SafeClickListener
import com.fenriro.sdk.core.ui.ViewIds

/**
 * Each default reads the current margin, so only the sides passed in change; a view whose
 * layoutParams are not MarginLayoutParams is left untouched.
 */
fun View.setMargins(
    left: Int = (layoutParams as? MarginLayoutParams)?.leftMargin ?: 0,
    top: Int = (layoutParams as? MarginLayoutParams)?.topMargin ?: 0,
    right: Int = (layoutParams as? MarginLayoutParams)?.rightMargin ?: 0,
    bottom: Int = (layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0
) {
    (layoutParams as? MarginLayoutParams)
        ?.let {
            it.setMargins(left, top, right, bottom)
            // Assigning layoutParams again makes the view request a new layout, so the edited
            // margins take effect.
            layoutParams = it
        }
}

fun View.applyTopInset(insets: WindowInsets) {
    // The inset is added to the existing top margin, so calls stack: a margin of 8 with a 24 inset
    // becomes 32, and a second call makes it 56.
    setMargins(top = ((layoutParams as? MarginLayoutParams)?.topMargin ?: 0) + insets.systemWindowInsetTop)
}

fun Sequence<View>.applyTopInsetToAll(insets: WindowInsets) {
    forEach {
        it.applyTopInset(insets)
    }
}

fun View.setThrottledClickListener(
    interval: AnimationDuration = DurationConfig.INSTANCE.duration,
    onClick: (View) -> Unit
) {
    setOnClickListener(
        SafeClickListener(interval.milliseconds) {
            onClick(it)
        }
    )
}

fun View.doOnApplyWindowInsets(block: (WindowInsets) -> Unit) {
    setOnApplyWindowInsetsListener { _, insets ->
        block(insets)
        // The listener removes itself after the first dispatch, so block runs only once; the
        // insets are returned unchanged.
        setOnApplyWindowInsetsListener(null)
        insets
    }
    // Requests a new inset dispatch so that the listener gets called.
    requestApplyInsets()
}

/**
 * The animate flag picks the direction. True fades from the current alpha to 1 and makes the view
 * VISIBLE at start. False fades to 0 and sets GONE at the end. Cancelling an animator also
 * delivers onAnimationEnd, so an interrupted fade-out still ends GONE before the next fade starts.
 */
fun View.fadeVisibilityGone(animate: Boolean): Animator {
    // cancel the current animation
    (getTag(ViewIds.tagCurrentAnimator) as? Animator)?.cancel()

    return if (animate) {
        createAlphaAnimator(this, alpha, 1f).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) = Unit

                override fun onAnimationEnd(animator: Animator) = Unit

                override fun onAnimationCancel(animator: Animator) = Unit

                override fun onAnimationStart(animator: Animator) {
                    this@fadeVisibilityGone.visibility = View.VISIBLE
                }
            })
        }
    } else {
        createAlphaAnimator(this, alpha, 0f).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) = Unit

                override fun onAnimationEnd(animator: Animator) {
                    this@fadeVisibilityGone.visibility = View.GONE
                }

                override fun onAnimationCancel(animator: Animator) = Unit

                override fun onAnimationStart(animator: Animator) = Unit
            })
        }
    }.also {
        it.start()
    }
}

/**
 * Same as fadeVisibilityGone, except that a finished fade-out leaves the view INVISIBLE, so it
 * keeps its space in the layout.
 */
fun View.fadeVisibilityInvisible(animate: Boolean): Animator {
    // cancel the current animation
    (getTag(ViewIds.tagCurrentAnimator) as? Animator)?.cancel()

    return if (animate) {
        createAlphaAnimator(this, alpha, 1f).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) = Unit

                override fun onAnimationEnd(animator: Animator) = Unit

                override fun onAnimationCancel(animator: Animator) = Unit

                override fun onAnimationStart(animator: Animator) {
                    this@fadeVisibilityInvisible.visibility = View.VISIBLE
                }
            })
        }
    } else {
        createAlphaAnimator(this, alpha, 0f).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) = Unit

                override fun onAnimationEnd(animator: Animator) {
                    this@fadeVisibilityInvisible.visibility = View.INVISIBLE
                }

                override fun onAnimationCancel(animator: Animator) = Unit

                override fun onAnimationStart(animator: Animator) = Unit
            })
        }
    }.also {
        it.start()
    }
}

private fun createAlphaAnimator(view: View, initialAlpha: Float, targetAlpha: Float): ValueAnimator {
    return ObjectAnimator.ofFloat(view, "alpha", initialAlpha, targetAlpha).apply {
        // tag the current animation to be able to cancel it
        view.setTag(ViewIds.tagCurrentAnimator, this)

        duration = 250L
        interpolator = defaultInterpolator
    }
}

fun RecyclerView.removeItemDecorations() {
    while (itemDecorationCount > 0) {
        // Removing index 0 until the count is zero empties the list; stepping through rising
        // indexes would skip decorations as the later ones shift down.
        removeItemDecorationAt(0)
    }
}

fun View.hideAndDisable() {
    visibility = View.INVISIBLE
    isEnabled = false
}
