/*
 * Draws a colored bar whose width grows with elapsed time, clipped to a rounded rectangle. Width
 * changes by replacing layoutParams with LinearLayout params. This happens either through a short
 * width animation or through a recording animator whose value is a time in ms, which setDuration
 * turns into pixels. startRecordingAnimation does not start its animator. Callers move it by
 * setting its play time through setRecordingProgress, advanceTo and stopRecording, and those calls
 * act on whichever animator was created last.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import kotlin.math.roundToInt

class RecordingProgressView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attr, defStyle) {

    var msPerPixel: Double = 0.0
    var durationMs: Long = -1
    var cornerRadius: Int = 0
        set(value) {
            field = value
            requestLayout()
        }
    private var recording = false
    private var animator: ValueAnimator? = null
    private val clipPath = Path()

    private val updateWidth = ValueAnimator.AnimatorUpdateListener {
        val animatedWidth = it.animatedValue as Int
        val params = LinearLayout.LayoutParams(animatedWidth, LinearLayout.LayoutParams.MATCH_PARENT)
        layoutParams = params
    }

    private val updateDuration = ValueAnimator.AnimatorUpdateListener {
        val animatedDuration = it.animatedValue as Int
        setDuration(animatedDuration.toLong())
    }

    /**
     * Animate increasing view width up to the given fraction of the measured width.
     */
    fun animateWidth(widthFactor: Double) {
        // Example: measuredWidth 400 and widthFactor 0.5 animate the width from 0 to 200 px over
        // 200 ms.
        animator = ValueAnimator.ofInt(0, (measuredWidth * widthFactor).toInt())
        animator?.apply {
            duration = 200
            interpolator = LinearInterpolator()
            addUpdateListener(updateWidth)
            start()
        }
    }

    /**
     * Moves the animator forward only; a time at or before the current play time is ignored.
     */
    fun advanceTo(time: Long) {
        animator?.let { anim ->
            if (anim.currentPlayTime < time) {
                anim.currentPlayTime = time
            }
        }
    }

    fun startRecordingAnimation(timeout: Long) {
        animator = ValueAnimator.ofInt(0, timeout.toInt())
        animator?.apply {
            duration = timeout
            interpolator = LinearInterpolator()
            addUpdateListener(updateDuration)
        }
        recording = true
    }

    /**
     * Example: duration 10000, play time 9800 and safetyTimeMs 300 leave 200 ms, which is under
     * 300, so the bar jumps to its full length.
     */
    fun stopRecording(safetyTimeMs: Long) {
        recording = false

        animator?.let { anim ->
            if (anim.duration - anim.currentPlayTime < safetyTimeMs) {
                anim.currentPlayTime = anim.duration
            }
        }
    }

    override fun draw(canvas: Canvas) {
        // Clipping in draw rather than onDraw also clips the background color set by setColor.
        canvas.clipPath(clipPath)

        super.draw(canvas)
    }

    override fun onSizeChanged(newWidth: Int, newHeight: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight)

        clipPath.reset()
        clipPath.addRoundRect(
            RectF(0f, 0f, width.toFloat(), height.toFloat()), cornerRadius.toFloat(), cornerRadius.toFloat(), Path.Direction.CW
        )
    }

    fun setColor(color: Int) {
        setBackgroundColor(color)
    }

    fun setDuration(durationMs: Long) {
        // msPerPixel multiplies durationMs: 1500 ms with msPerPixel 0.1 gives a width of 150 px.
        val width = (durationMs * msPerPixel).roundToInt()
        this.durationMs = durationMs

        layoutParams = LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT)
    }

    fun setRecordingProgress(progressMs: Long) {
        // Outside a recording session progress updates are ignored, so a late update after
        // stopRecording cannot move the bar.
        if (recording) {
            animator?.currentPlayTime = progressMs
        }
    }

    companion object ProgressCompanion
}
