package com.fenriro.android.sdk.ve.timeline.music.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Range
import android.widget.FrameLayout
import android.widget.TextView
import com.fenriro.sdk.core.media.PcmData

/**
 * A track's sound wave under a MediaTrimmerView, with a label that shows the time at the
 * handle being dragged.
 */
class MediaTrimmerContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val soundWaveView = SoundWaveView(context)
    private val trimmerView = MediaTrimmerView(context)
    private val positionTextView = TextView(context)
    private var initialized = false

    init {
        addView(soundWaveView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(trimmerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(positionTextView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    val rangePositionsProgress: Range<Float>
        get() = trimmerView.rangePositionsProgress

    val playerPositionProgress: Float
        get() = trimmerView.playerPositionProgress

    val mode: Int
        get() = trimmerView.mode

    /** Set up, and laid out so that the trimmer reports its handles. */
    fun isInitialized(): Boolean = initialized && trimmerView.isLaidOut

    /**
     * Places the handles at the range (ratios of the source length) and the cursor at the
     * player's ratio.
     */
    fun setup(playerPositionRatio: Float, trimRange: Range<Float>) {
        trimmerView.setTrimPositionsRatio(trimRange)
        trimmerView.setPlayerPosition(playerPositionRatio)
        initialized = true
    }

    fun setWaveData(pcm: PcmData, totalDurationMs: Long) {
        soundWaveView.setWaveData(pcm, totalDurationMs, totalDurationMs, 0L)
    }

    fun setPlayerPositionRatio(ratio: Float) {
        trimmerView.setPlayerPosition(ratio)
    }

    fun setTrimmerPositionCoordinates(y: Float) {
        positionTextView.y = y
    }

    fun setTrimmerPositionText(text: String) {
        positionTextView.text = text
    }

    fun setOnTrimmerChangeListener(listener: MediaTrimmerView.TrimmerChangeListener?) {
        trimmerView.onTrimmerChangeListener = listener
    }

    fun setOnTrimmerCursorChangeListener(listener: MediaTrimmerView.TrimmerCursorChangeListener?) {
        trimmerView.onTrimmerCursorChangeListener = listener
    }
}
