/*
 * Plays a short exposure pulse when a camera timer finishes. createView builds an invisible view
 * and caches it, finishTimer plays a scale-and-fade animation on it, and cancelTimer stops that
 * animation. The animation set is built lazily on first use and binds to whatever view the field
 * holds at that moment, so createView has to be called before the first finishTimer or
 * cancelTimer. The set's listener alone handles visibility, which keeps the view hidden whenever
 * no animation runs.
 */
package com.fenriro.sdk.ve.flow.capture

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator
import com.fenriro.sdk.ar.R
import com.fenriro.sdk.ar.handler.TimerControl

/**
 * Implementation of [TimerControl]
 */
class ExposureViewImpl : TimerControl {

    private var exposureView: View? = null
    /**
     * NONE mode takes no lock, so the set is expected to be used from one thread, as view
     * animations are.
     */
    private val animatorSet: AnimatorSet by lazy(LazyThreadSafetyMode.NONE) { createAnimatorSet() }

    override fun createView(context: Context): View =
        exposureView ?: createExposureView(context)

    override fun finishTimer() {
        animatorSet.start()
    }

    override fun cancelTimer() {
        animatorSet.cancel()
    }

    private fun createAnimatorSet(): AnimatorSet {

        // The scale-in has two phases. The view shrinks from 1 to 0.25 in 150 ms, then overshoots
        // back out to 0.5 in 350 ms, for 500 ms in all.
        val propertyScaleXInit = ObjectAnimator.ofFloat(exposureView, View.SCALE_X, 1f, 0.25f)
        val propertyScaleYInit = ObjectAnimator.ofFloat(exposureView, View.SCALE_Y, 1f, 0.25f)

        val propertyScaleX = ObjectAnimator.ofFloat(exposureView, View.SCALE_X, 0.25f, 0.5f)
        val propertyScaleY = ObjectAnimator.ofFloat(exposureView, View.SCALE_Y, 0.25f, 0.5f)

        val initState = AnimatorSet().apply {
            playTogether(propertyScaleXInit, propertyScaleYInit)
            duration = 150
        }

        val motionElasticIn = AnimatorSet().apply {
            playTogether(propertyScaleX, propertyScaleY)
            interpolator = OvershootInterpolator()
            duration = 350
        }

        // Elastic in
        val scaleIn = AnimatorSet().apply {
            playSequentially(initState, motionElasticIn)
        }

        // Hide
        val pifAlpha = ObjectAnimator.ofFloat(exposureView, View.ALPHA, 1f, 0f)
        val pifScaleX = ObjectAnimator.ofFloat(exposureView, View.SCALE_X, 0.5f, 1f)
        val pifScaleY = ObjectAnimator.ofFloat(exposureView, View.SCALE_Y, 0.5f, 1f)

        // The hide phase fades alpha from 1 to 0 while scaling from 0.5 back to 1, accelerating
        // over 250 ms.
        val hidePifAnim = AnimatorSet().apply {
            playTogether(pifAlpha, pifScaleX, pifScaleY)
            interpolator = AccelerateInterpolator()
            duration = 250
        }

        return AnimatorSet().apply {
            // The 1 000 ms delay and scaleIn both start with the set, so the hide waits for the
            // later of the two. That is max(1000, 500) = 1000 ms, so the whole pulse ends at 1250
            // ms.
            play(hidePifAnim).after(1_000).after(scaleIn)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    // Alpha is reset to 1 on start because the previous run left it at 0.
                    exposureView?.alpha = 1f
                    exposureView?.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    exposureView?.visibility = View.INVISIBLE
                }

                // Cancel also hides the view, so an interrupted pulse is not left frozen on
                // screen.
                override fun onAnimationCancel(animation: Animator) {
                    exposureView?.visibility = View.INVISIBLE
                }
            })
        }
    }

    private fun createExposureView(context: Context): View =
        View(context).also { v ->
            v.layoutParams = context.resources.getDimensionPixelSize(R.dimen.camera_exposure_view_size).let {
                ViewGroup.LayoutParams(it, it)
            }
            v.visibility = View.INVISIBLE

            exposureView = v
        }
}
