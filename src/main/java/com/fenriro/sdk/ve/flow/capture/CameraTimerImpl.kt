/*
 * Supplies the camera countdown view and drives it. createView builds one TimerCounterView and
 * caches it, and the other methods act on that cached view. Every control call goes through a
 * nullable field, so calls made before createView are ignored rather than failing.
 */
package com.fenriro.sdk.ve.flow.capture

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import com.fenriro.sdk.ar.handler.TimerEntry
import com.fenriro.sdk.ar.handler.TimerSource
import com.fenriro.sdk.core.ui.AnimationCallback
import com.fenriro.sdk.core.ui.TimerCounterView
import com.fenriro.sdk.core.ui.extensions.getThemeResourceId
import com.fenriro.sdk.ve.flow.R
import android.view.ContextThemeWrapper

/**
 * Implementation of [TimerSource]
 */
class CameraTimerImpl : TimerSource {

    private var timerView: TimerCounterView? = null

    /**
     * This returns false both when no view exists yet and when the view is idle.
     */
    override fun isRunning(): Boolean = timerView?.animating == true

    override fun createView(context: Context): TimerCounterView =
        timerView ?: createTimerView(context)

    override fun setListener(listener: AnimationCallback?) {
        timerView?.animatorListener = listener
    }

    override fun setTimer(timer: TimerEntry) {
        // The limit is inclusive: 10_000 ms starts the countdown, while 10_001 ms throws.
        if (timer.durationMs <= 10_000) {
            timerView?.start(timer.durationMs, true)
        } else {
            throw IllegalArgumentException("timer duration > 10 sec")
        }
    }

    override fun pause() {
    }

    override fun cancel() {
        // Cancelling is skipped unless the view reports that it is animating.
        if (isRunning()) {
            timerView?.cancel()
        }
    }

    private fun createTimerView(context: Context): TimerCounterView {
        // The style attribute themes the view, so its look comes from the host theme. Its size is
        // a square taken from a dimension resource, centred in a FrameLayout parent.
        val contextWrapper = ContextThemeWrapper(
            context,
            context.getThemeResourceId(R.attr.cameraTimerAnimationStyle)
        )
        return TimerCounterView(contextWrapper).also {
            it.layoutParams = context.resources.getDimensionPixelSize(R.dimen.camera_timer_animation_size).let { viewSize ->
                FrameLayout.LayoutParams(viewSize, viewSize).apply {
                    gravity = Gravity.CENTER
                }
            }

            timerView = it
        }
    }
}
