package com.fenriro.sdk.core.ui

import android.animation.Animator

interface AnimationCallback : Animator.AnimatorListener {

    fun notifyAnimationRepeat(animation: Animator)

    /**
     * Cancel, repeat and start default to no-ops, while end must be implemented.
     */
    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator)

    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
