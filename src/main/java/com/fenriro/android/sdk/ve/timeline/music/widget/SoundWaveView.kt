/*
 * Draws an audio clip as a row of vertical bars, one per block of PCM samples, with an optional
 * single-line caption along the top. setWaveData and the layout-affecting setters store their
 * values and post one update that waits for layout. That update averages the visible sample range
 * into blocks on Dispatchers.Default under the view's own Job, then invalidates on the main
 * thread. onDraw only reads the latest block list. The display mode sets both the block count and
 * the measured width.
 */
package com.fenriro.android.sdk.ve.timeline.music.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.doOnLayout
import com.fenriro.sdk.core.media.PcmData
import com.fenriro.sdk.resources4.R.color as ColorIds
import com.fenriro.sdk.resources4.R.dimen as DimenIds
import com.fenriro.sdk.resources4.R.styleable as StyleableAttrs
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SoundWaveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), CoroutineScope {

    private var pcmData: PcmData? = null
    private var totalDurationMs: Long = 0
    private var visibleDurationMs: Long = 0
    private var startOffsetMs: Long = 0
    /**
     * Parent of every resampling coroutine; it is only ever cancelled through its children, so new
     * launches keep working.
     */
    private var job = Job()

    /**
     * One average absolute amplitude per block, replaced whole by each finished resample and read
     * by onDraw.
     */
    private var waveSamples: List<Float> = emptyList()
    /**
     * Pixels trimmed from the right of each bar; bars still advance by blockWidthPx, so the gap
     * lies inside each step.
     */
    private var blockGap = 2
    private var descriptionTypeface: Typeface? = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
    private val textBounds = Rect()
    private var descriptionText = ""

    // Recomputes the wave once the view has been laid out.
    private val updateRunnable = Runnable {
        // doOnLayout runs at once if the view is laid out with no layout pending, otherwise after
        // the next layout; requestLayout makes onMeasure run again so FIT width follows new
        // durations.
        doOnLayout { updateWave() }
        requestLayout()
    }
    /**
     * Removing before posting folds several setter calls made in one frame into a single update.
     */
    private fun scheduleUpdate() {
        removeCallbacks(updateRunnable)
        post(updateRunnable)
    }

    // Averages absolute sample amplitudes of the visible range into blocks.
    private suspend fun getResampleData(pcm: PcmData, blockCount: Float): List<Float> =
        withContext(Dispatchers.Default) {
            // [startIndex, endIndex]
            val startIndex: Int
            val endIndex: Int
            // Sample indices scale linearly over the longer of the two durations. With 48000
            // samples, total 10000 ms, offset 2000 and visible 5000, the range is 9600 to 24000,
            // which is 14401 samples.
            val fullDuration = max(visibleDurationMs, totalDurationMs)
            with(pcm.samples) {
                startIndex = min((size.toDouble() * startOffsetMs / fullDuration).toInt(), lastIndex)
                endIndex = min(
                    (size.toDouble() * (startOffsetMs + visibleDurationMs) / fullDuration).toInt(),
                    lastIndex
                )
                if (startIndex == endIndex) {
                    return@withContext emptyList<Float>()
                }
            }
            val data = mutableListOf<Float>()

            // Samples per block, rounded up so the blocks never outnumber blockCount. 24001 samples
            // over 50 blocks gives 481.
            val scaleFactor = ceil((endIndex - startIndex + 1) / blockCount).toInt()
            var blockValue = 0L
            var scaleCount = 0
            for (i in startIndex..endIndex) {
                blockValue += abs(pcm.samples[i].toInt())
                scaleCount++
                if (scaleCount == scaleFactor) {
                    data.add(blockValue.toFloat() / scaleCount)
                    blockValue = 0
                    scaleCount = 0
                }
            }
            // The trailing partial block is averaged over its own count. 14401 samples at 481 per
            // block give 29 full blocks plus one of 452 samples, so 30 in all.
            if (scaleCount != 0) {
                data.add(blockValue.toFloat() / scaleCount)
            }
            data
        }

    /**
     * FILL divides content width by block width: 600 px at 12 px gives 50 blocks. Every other mode
     * divides visible duration by block duration: 5000 ms at 100 ms also gives 50.
     */
    private fun updateWave() {
        val pcm = pcmData ?: return
        val blockCount = when (displayMode) {
            DISPLAY_MODE_FILL -> (measuredWidth - paddingStart - paddingEnd) / blockWidthPx
            else -> {
                visibleDurationMs / blockDurationMs
            }
        }

        // Cancels the previous resample before starting a new one, so an earlier result does not
        // land after the newer one.
        job.cancelChildren()
        launch {
            // The scope's context holds only the Job, so this coroutine runs on
            // Dispatchers.Default and waveSamples is assigned off the main thread.
            waveSamples = getResampleData(pcm, blockCount = blockCount)
            withContext(Dispatchers.Main.immediate) {
                invalidate()
            }
        }
    }

    override val coroutineContext: CoroutineContext
        get() = job

    /**
     * DISPLAY_MODE_FILL or DISPLAY_MODE_FIT. Other values are counted by duration in updateWave
     * and take the full spec width in onMeasure.
     */
    private var displayMode: Int

    /**
     * Duration of audio represented by one block.
     */
    private var blockDurationMs: Float

    /**
     * Horizontal step between bars; onMeasure and updateWave both depend on it.
     */
    private var blockWidthPx: Float

    private var blockColor: Int
    private var descriptionTextColor: Int
    private var descriptionTextSize: Int
    private var descriptionTextVisibility: Int

    private val descriptionTopPadding: Float
    private val descriptionStartPadding: Float
    private val descriptionBottomPadding: Float

    /**
     * Get block width in pixels.
     */
    val blockWidth: Float get() = blockWidthPx

    private val blockPaint: Paint
    private val descriptionPaint: TextPaint

    init {
        val typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.SoundWaveView)
        displayMode = typedArray.getInteger(StyleableAttrs.SoundWaveView_display_mode, DISPLAY_MODE_FILL)

        // The attribute is in seconds and defaults to 0.1, so the field holds milliseconds (100 by
        // default).
        blockDurationMs = typedArray.getFloat(StyleableAttrs.SoundWaveView_block_sec_duration, 0.1f) * 1000f
        blockWidthPx = typedArray.getDimensionPixelSize(
            StyleableAttrs.SoundWaveView_block_width,
            context.resources.getDimensionPixelSize(DimenIds.sound_wave_block_width)
        ).toFloat()
        blockColor = typedArray.getColor(
            StyleableAttrs.SoundWaveView_block_color,
            ContextCompat.getColor(context, ColorIds.white_a50)
        )
        descriptionTextColor = typedArray.getColor(
            StyleableAttrs.SoundWaveView_description_text_color,
            ContextCompat.getColor(context, ColorIds.blackSecondary)
        )

        descriptionTextSize = typedArray.getDimensionPixelSize(
            StyleableAttrs.SoundWaveView_description_text_size,
            context.resources.getDimensionPixelSize(DimenIds.sound_wave_description_text_size)
        )

        // Only VISIBLE shows the caption; any other value hides it and frees its space for the
        // bars.
        descriptionTextVisibility =
            typedArray.getInt(
                StyleableAttrs.SoundWaveView_description_text_visibility,
                VISIBLE
            )

        val descriptionTypeFaceId = typedArray.getResourceId(
            StyleableAttrs.SoundWaveView_description_text_font_family,
            -1
        )
        // The default of -1 means no font was set, which keeps the bold default typeface.
        if (descriptionTypeFaceId > 0) {
            descriptionTypeface = try {
                ResourcesCompat.getFont(context, descriptionTypeFaceId)
            } catch (e: Resources.NotFoundException) {
                Log.w("Context", "Cannot get font resource", e)
                // A null typeface replaces the bold default with the paint's plain default.
                null
            }
        }

        descriptionTopPadding = typedArray.getDimension(StyleableAttrs.SoundWaveView_description_top_padding, 0f)
        descriptionStartPadding = typedArray.getDimension(StyleableAttrs.SoundWaveView_description_start_padding, 0f)
        descriptionBottomPadding = typedArray.getDimension(StyleableAttrs.SoundWaveView_description_bottom_padding, 0f)

        // Recycled only after every attribute has been read.
        typedArray.recycle()

        blockPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = blockColor
            style = Paint.Style.FILL
        }

        descriptionPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = descriptionTextSize.toFloat()
            style = Paint.Style.FILL
            color = descriptionTextColor
            typeface = descriptionTypeface
            textAlign = Paint.Align.LEFT
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops any resampling still running; the job itself stays active for later launches.
        job.cancelChildren()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (descriptionTextVisibility == VISIBLE) {
            // Bounds are taken over the whole text. Their height places the baseline and, further
            // down, the space reserved above the bars.
            descriptionPaint.getTextBounds(descriptionText, 0, descriptionText.length, textBounds)
            val textMaxWidth = width * 0.8F
            // Characters that fit in 80% of the width are kept and the rest is cut with no
            // ellipsis: a 500 px view allows 400 px.
            val charactersCount = descriptionPaint.breakText(descriptionText, true, textMaxWidth, null)
            val showingText = descriptionText.substring(0, charactersCount)
            canvas.drawText(
                showingText,
                descriptionStartPadding,
                textBounds.height() + descriptionTopPadding,
                descriptionPaint
            )
        }

        if (waveSamples.isNotEmpty()) {

            // With hidden or empty text neither the text nor its paddings take space.
            val descriptionHeight =
                if (descriptionTextVisibility != VISIBLE || textBounds.height() == 0) 0F
                else textBounds.height() + descriptionTopPadding + descriptionBottomPadding

            val height = height.toFloat() - paddingBottom - paddingTop - descriptionHeight
            val bottom = this.height.toFloat() - paddingBottom
            waveSamples.forEachIndexed { index, sample ->
                val left = paddingStart + (index * blockWidthPx)
                // Bar height scales the block average against Short.MAX_VALUE and is capped at the
                // free height. An average of 5000 in 100 px gives about 45.8 px, and any average
                // of about 10923 or more fills the whole height.
                val top = bottom - min(sample * 3f / Short.MAX_VALUE * height, height)
                val right = left + (blockWidthPx - blockGap)

                canvas.drawRect(left, top, right, bottom, blockPaint)
            }
        }
    }

    /**
     * FILL removes the padding and then adds it back, so its width equals the spec size. FIT gives
     * 5000 ms × 12 px / 100 ms = 600 px plus padding. Height always takes the spec size, whatever
     * the spec mode.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = when (displayMode) {
            DISPLAY_MODE_FILL -> MeasureSpec.getSize(widthMeasureSpec) - paddingStart - paddingEnd
            DISPLAY_MODE_FIT -> (visibleDurationMs * blockWidthPx / blockDurationMs).roundToInt()
            else -> MeasureSpec.getSize(widthMeasureSpec)
        }
        val height = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(width + paddingStart + paddingEnd, height)
    }

    /**
     * The old bars stay on screen until the posted resample finishes.
     */
    fun setWaveData(pcm: PcmData, totalDurationMs: Long, visibleDurationMs: Long, startOffsetMs: Long) {
        pcmData = pcm
        this.totalDurationMs = totalDurationMs
        this.visibleDurationMs = visibleDurationMs
        this.startOffsetMs = startOffsetMs
        scheduleUpdate()
    }

    /**
     * Only repaints; the block list is unchanged.
     */
    fun setBlockColor(color: Int) {
        blockColor = color
        blockPaint.color = blockColor
        invalidate()
    }

    fun setBlockColorRes(colorRes: Int) {
        blockColor = ContextCompat.getColor(context, colorRes)
        blockPaint.color = blockColor
        invalidate()
    }

    /**
     * Changes the block count only outside FILL mode, but changes the measured width in FIT mode.
     */
    fun setBlockDurationMs(durationMs: Float) {
        blockDurationMs = durationMs
        scheduleUpdate()
    }

    fun setBlockWidthRes(widthRes: Int) {
        // Unlike the constructor's whole-pixel size, this keeps a fractional width.
        blockWidthPx = context.resources.getDimension(widthRes)
        scheduleUpdate()
    }

    /**
     * Causes no remeasure; bar height adjusts in onDraw through the caption's measured height.
     */
    fun setDescriptionText(description: String) {
        descriptionText = description
        invalidate()
    }

    fun setDescriptionTextColor(colorRes: Int) {
        descriptionTextColor = ContextCompat.getColor(context, colorRes)
        descriptionPaint.color = descriptionTextColor
        invalidate()
    }

    /**
     * A missing font sets the typeface to null, so the paint falls back to its plain default.
     */
    fun setDescriptionTextFont(fontRes: Int) {
        descriptionTypeface = try {
            ResourcesCompat.getFont(context, fontRes)
        } catch (e: Resources.NotFoundException) {
            Log.w("Context", "Cannot get font resource", e)
            null
        }
        descriptionPaint.typeface = descriptionTypeface
        invalidate()
    }

    fun setDescriptionTextSize(dimenRes: Int) {
        descriptionTextSize = context.resources.getDimensionPixelSize(dimenRes)
        descriptionPaint.textSize = descriptionTextSize.toFloat()
        invalidate()
    }

    fun setDescriptionTextVisibility(visibility: Int) {
        descriptionTextVisibility = visibility
        invalidate()
    }

    /**
     * Goes through the posted update, so the width is measured again and the blocks are counted
     * again.
     */
    fun setDisplayMode(displayMode: Int) {
        this.displayMode = displayMode
        scheduleUpdate()
    }

    companion object {
        private const val DISPLAY_MODE_FILL = 0
        private const val DISPLAY_MODE_FIT = 1
    }
}
