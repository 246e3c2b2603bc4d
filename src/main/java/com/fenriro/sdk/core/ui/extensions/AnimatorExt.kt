/*
 * Builds and runs view animations: factory functions return unstarted animators that move a view's
 * translationY or fade its alpha, all sharing one accelerating interpolator.
 * playTogetherWithCallbacks groups such animators into an AnimatorSet, starts it at once and
 * reports start and finish through callbacks. finishAnimator stops a running animator at its end
 * state.
 */
package com.fenriro.sdk.core.ui.extensions

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.BaseInterpolator

/**
 * Shared by every animator here; AccelerateInterpolator's output depends only on its input, so one
 * instance can serve them all.
 */
internal val defaultInterpolator = AccelerateInterpolator()

fun <T : Animator> Array<T>.playTogetherWithCallbacks(
    duration: Long = 250L,
    onAnimationStart: () -> Unit = { },
    onAnimationEnd: () -> Unit = { },
    startDelay: Long = 0L,
    animationInProgressCallback: (Boolean) -> Unit = { },
    interpolator: BaseInterpolator = defaultInterpolator,
): AnimatorSet? {
    // An empty array yields null and starts nothing, so no callback ever fires.
    if (isEmpty()) return null

    val animatorSet = AnimatorSet().apply {
        // The set's duration and interpolator apply to each child, overriding what the factories
        // set.
        setDuration(duration)
        this@apply.startDelay = startDelay
        playTogether(*this@playTogetherWithCallbacks)
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animator: Animator) {
                // A cancel is reported the same as a normal end, clearing the in-progress flag.
                onAnimationEnd.invoke()
                animationInProgressCallback(false)
            }

            override fun onAnimationEnd(animator: Animator) {
                onAnimationEnd.invoke()
                animationInProgressCallback(false)
            }

            override fun onAnimationRepeat(animator: Animator) {
                // do nothing
            }

            override fun onAnimationStart(animator: Animator) {
                onAnimationStart.invoke()
                animationInProgressCallback(true)
            }
        })
        this@apply.interpolator = interpolator
    }
    animatorSet.start()
    return animatorSet
}

fun View.createTranslationYAnimator(
    startValue: Float,
    endValue: Float
): ValueAnimator = createTranslationYAnimator(this, floatArrayOf(startValue, endValue))

/**
 * Moves up by the view's height from where it is now, e.g. translationY 0 and height 200 give 0 to
 * -200.
 */
fun View.createSlideOutAnimator(): ValueAnimator =
    createTranslationYAnimator(this, floatArrayOf(translationY, translationY + height * -1f))

fun View.createSlideInAnimator(): ValueAnimator =
    createTranslationYAnimator(this, floatArrayOf(translationY, translationY + height))

fun View.createSlideByAnimator(shift: Float): ValueAnimator =
    createTranslationYAnimator(this, floatArrayOf(translationY, translationY + shift))

/**
 * With a single value, ObjectAnimator takes the current alpha as the start when the animation
 * begins.
 */
fun View.createFadeAnimator(endValue: Float): ValueAnimator =
    ObjectAnimator.ofFloat(this, "alpha", endValue).apply {
        duration = 250L
        interpolator = defaultInterpolator
    }

fun View.createFadeAnimator(startValue: Float, endValue: Float): ValueAnimator =
    ObjectAnimator.ofFloat(this, "alpha", startValue, endValue).apply {
        duration = 250L
        interpolator = defaultInterpolator
    }

fun List<View>.createFadeAnimators(endValue: Float): Array<ValueAnimator> =
    map<View, ValueAnimator> { view ->
        ObjectAnimator.ofFloat(view, "alpha", endValue).apply {
            duration = 250L
            interpolator = defaultInterpolator
        }
    }.toTypedArray()

/**
 * Does nothing if the animator is not running; end() jumps to the final values.
 */
fun Animator.finishAnimator() {
    if (isRunning) {
        end()
        cancel()
    }
}

// Animates the view's translationY through the given values
private fun createTranslationYAnimator(view: View, yShiftRange: FloatArray): ValueAnimator =
    ValueAnimator.ofFloat(*yShiftRange).apply {
        // No duration is set, so the ValueAnimator default applies unless a set overrides it.
        interpolator = defaultInterpolator
        addUpdateListener { animator ->
            view.translationY = animator.animatedValue as Float
        }
    }
