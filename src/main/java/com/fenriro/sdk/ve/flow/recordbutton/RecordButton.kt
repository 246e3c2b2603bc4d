package com.fenriro.sdk.ve.flow.recordbutton

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

/**
 * The camera's record button: a [RecordButtonView] ring that fills while a clip records and
 * reports when the time left runs out.
 */
class RecordButton
@JvmOverloads
constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attr, defStyle) {

    private val ringView = RecordButtonView(context, attr)
    private var progressAnimator: ValueAnimator? = null
    private var recordedMs = 0L
    private var maxDurationReached = false

    init {
        addView(ringView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        isClickable = true
    }

    fun setRecordingProgress(progressMs: Long) {
        recordedMs = progressMs
        ringView.setProgress(progressMs)
    }

    /**
     * Fills the ring from what was recorded before (timeMax - timeAvailable) up to timeMax and
     * calls onDurationEnded when timeAvailable has passed.
     */
    fun startProgress(timeAvailable: Long, timeMax: Long, onDurationEnded: () -> Unit) {
        stop()
        maxDurationReached = false
        ringView.activate()
        ringView.startRecording(timeAvailable, timeMax)
        progressAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = timeAvailable
            interpolator = LinearInterpolator()
            addUpdateListener { setRecordingProgress(it.currentPlayTime.coerceAtMost(timeAvailable)) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // A stopped animator is no longer the current one.
                    if (progressAnimator === animation) {
                        maxDurationReached = true
                        onDurationEnded()
                    }
                }
            })
            start()
        }
    }

    fun stop() {
        val animator = progressAnimator
        progressAnimator = null
        animator?.cancel()
    }

    fun reset() {
        stop()
        recordedMs = 0L
        ringView.reset()
    }

    fun resetThen(action: () -> Unit) {
        reset()
        action()
    }

    /**
     * Resets the ring and tells whether the recording ended because the maximum duration was
     * reached.
     */
    fun resetWithResult(result: (Boolean) -> Unit) {
        val reachedMax = maxDurationReached
        reset()
        maxDurationReached = false
        result(reachedMax)
    }
}
