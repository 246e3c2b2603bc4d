/*
 * Shows a tinted icon and a volume label inflated from a layout and styled from attributes. The
 * label's text size is a fraction of the timeline height, so it scales with the strip. Example: a
 * 100 px height and the default factor 0.5 give 50 px, which is divided by the scaled density to
 * get the sp value that TextView expects. The icon color is also used for the text.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.fenriro.sdk.veui.R

internal class VideoVolumeView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attr, defStyle) {

    private val iconResId: Int
    private val iconColor: Int
    private val textSizeFactor: Float
    private val timelineHeight: Int

    init {
        // Inflating must come first, because applyIcon and applyTextStyle look up the icon and
        // label among the inflated children.
        inflate(context, R.layout.view_video_volume, this)

        context.obtainStyledAttributes(
            attr,
            R.styleable.VideoVolumeView
        ).let {
            iconResId = it.getResourceId(
                R.styleable.VideoVolumeView_timeline_video_volume_icon,
                R.drawable.ic_default
            )

            iconColor = it.getColor(
                R.styleable.VideoVolumeView_timeline_video_volume_color,
                ContextCompat.getColor(context, R.color.white)
            )
            // A missing background attribute yields 0, which leaves the view with no background.
            setBackgroundResource(
                it.getResourceId(R.styleable.VideoVolumeView_timeline_video_volume_background, 0)
            )

            textSizeFactor = it.getFloat(
                R.styleable.VideoVolumeView_timeline_video_volume_text_size_factor,
                0.5f
            )

            it.recycle()
        }
        context.obtainStyledAttributes(
            attr,
            R.styleable.TimelineContainerView
        ).let {
            timelineHeight = it.getDimensionPixelSize(
                R.styleable.TimelineContainerView_timeline_video_timeline_height,
                context.resources.getDimensionPixelSize(R.dimen.timeline_video_height)
            )
            it.recycle()
        }
        applyIcon()
        applyTextStyle()
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun applyIcon() {
        // The drawable is loaded without a theme, and the tint then colors it with the configured
        // icon color.
        val icon = context.resources.getDrawable(iconResId, null)
        DrawableCompat.setTint(icon, iconColor)
        findViewById<ImageView>(R.id.videoVolumeIconView).setImageDrawable(icon)
    }

    private fun applyTextStyle() {
        val textSizePixel = timelineHeight * textSizeFactor
        // Dividing by the scaled density cancels the scaling that textSize applies, so the final
        // pixel size matches the computed value.
        val textSizeSp = textSizePixel / resources.displayMetrics.scaledDensity
        findViewById<TextView>(R.id.videoVolumeTextView).setTextColor(iconColor)
        findViewById<TextView>(R.id.videoVolumeTextView).textSize = textSizeSp
    }

    fun setVolumeText(text: String) {
        findViewById<TextView>(R.id.videoVolumeTextView).text = text
    }
}
