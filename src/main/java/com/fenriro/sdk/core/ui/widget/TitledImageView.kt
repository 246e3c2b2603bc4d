/*
 * Lays out an icon and an optional text description in a LinearLayout, placing the text below,
 * left of or right of the icon, or hiding it. The init block inflates the two children, then reads
 * styled attributes for the icon size and drawable, the description position and spacing, and the
 * text size, color, font, shadow and marquee. Changing the position switches the orientation and,
 * when needed, swaps the two children, so the text comes first only for LEFT. setDescription hides
 * the text whenever the position is NONE or the text is empty, so the position must be set first.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import com.fenriro.sdk.core.ui.LayoutIds
import com.fenriro.sdk.core.ui.StringResources
import com.fenriro.sdk.core.ui.StyleableIds
import com.fenriro.sdk.core.ui.extensions.setMargins
import kotlinx.android.synthetic.main.view_control.view.titledImageImage
import kotlinx.android.synthetic.main.view_control.view.titledImageText

class TitledImageView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attr, defStyle) {

    /**
     * Read by setDescription to pick the text's visibility; it stays NONE until the attributes are
     * applied.
     */
    private var descriptionPosition: DescriptionPosition = DescriptionPosition.NONE
    /**
     * When true, the content description set in init is kept and setContentDescription(Int) does
     * nothing.
     */
    private var alwaysPermanentIcon = false

    init {
        orientation = VERTICAL

        inflate(context, LayoutIds.view_control, this)

        context.obtainStyledAttributes(attr, StyleableIds.TitledImageView).apply {

            alwaysPermanentIcon = getBoolean(StyleableIds.TitledImageView_alwaysPermanentIcon, false)

            // Icon
            val permanentIcon = getDrawable(StyleableIds.TitledImageView_permanentIcon)
            // With these attributes absent both sizes are 0, so the icon is laid out at zero size.
            val iconWidth = getDimensionPixelOffset(StyleableIds.TitledImageView_iconWidth, 0)
            val iconHeight = getDimensionPixelOffset(StyleableIds.TitledImageView_iconHeight, 0)

            titledImageImage.apply {
                // The params are assigned back rather than only changed, so the image view takes
                // up the new size.
                layoutParams = layoutParams.apply {
                    width = iconWidth
                    height = iconHeight
                }

                permanentIcon?.let { setImageDrawable(permanentIcon) }
                permanentState = alwaysPermanentIcon
            }

            if (alwaysPermanentIcon) {
                contentDescription = context.getString(StringResources.titled_image_icon_cd_permanent)
            }

            // Description
            val descriptionMargin = getDimensionPixelSize(StyleableIds.TitledImageView_descriptionMarginEnd, 0)
            // The descriptionMarginEnd value becomes the text's right margin in every position.
            titledImageText.setMargins(right = descriptionMargin)
            // The descriptionMarginStart value is passed on as padding on the side of the text
            // that faces the icon; see setDescriptionPosition.
            val descriptionMarginEnd = getDimensionPixelSize(StyleableIds.TitledImageView_descriptionMarginStart, 0)
            val positionIdx = DescriptionPosition.fromId(
                getInt(
                    StyleableIds.TitledImageView_descriptionPosition,
                    DescriptionPosition.NONE.id
                )
            )
            // Must run before setDescription, which reads the stored position to choose between
            // GONE and VISIBLE.
            setDescriptionPosition(positionIdx, descriptionMarginEnd)
            setDescription(getString(StyleableIds.TitledImageView_description) ?: "")

            // Defaults to the text size the inflated layout already gives, in pixels, so setting
            // it in pixel units below leaves it unchanged.
            val descriptionSize = getDimensionPixelSize(StyleableIds.TitledImageView_descriptionSize, titledImageText.textSize.toInt())
            titledImageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionSize.toFloat())

            val descriptionColor = getColorStateList(StyleableIds.TitledImageView_descriptionColor)
            // Without a color attribute the text is white in all states.
            titledImageText.setTextColor(descriptionColor ?: ColorStateList.valueOf(Color.WHITE))

            val fontRes = getResourceId(StyleableIds.TitledImageView_descriptionTypeface, 0)
            if (fontRes != 0) {
                titledImageText.typeface = ResourcesCompat.getFont(context, fontRes)
            }

            if (getBoolean(StyleableIds.TitledImageView_descriptionApplyShadow, false)) {
                // Adds a translucent black shadow offset 1 px right and 1 px down, with a 2 px
                // blur radius.
                titledImageText.setShadowLayer(2f, 1f, 1f, Color.parseColor("#4c000000"))
            }

            // Marquee scrolling needs a single line, the MARQUEE ellipsize mode and a selected
            // view. A repeat limit of -1 keeps it scrolling without end, and the 16 px fading
            // edges soften both ends.
            if (getBoolean(StyleableIds.TitledImageView_descriptionApplyMarquee, false)) {
                titledImageText.apply {
                    setSingleLine()
                    ellipsize = TextUtils.TruncateAt.MARQUEE
                    marqueeRepeatLimit = -1
                    isHorizontalFadingEdgeEnabled = true
                    setFadingEdgeLength(16)
                    isSelected = true
                }
            }

            recycle()
        }
    }

    /**
     * Puts the text first only when descriptionFirst is true and the icon first otherwise, and
     * moves children only when the current order differs, so repeated calls change nothing. The
     * loop removes each child from last to first and appends it, which reverses the order: [icon,
     * text] becomes [text, icon].
     */
    private fun updateChildOrder(descriptionFirst: Boolean) {
        val descriptionInFirstPosition = descriptionFirst && getChildAt(0) != titledImageText
        val iconInFirstPosition = !descriptionFirst && getChildAt(0) == titledImageText
        if (descriptionInFirstPosition || iconInFirstPosition) {
            for (idx in childCount - 1 downTo 0) {
                getChildAt(idx).also {
                    removeViewAt(idx)
                    addView(it)
                }
            }
        }
    }

    /**
     * descriptionMarginEnd is applied as padding on the text side nearest the icon: top for
     * BOTTOM, left for RIGHT and right for LEFT. The two horizontal cases also center the icon
     * vertically. NONE only stores the position and leaves orientation, order and padding as they
     * were.
     */
    fun setDescriptionPosition(descriptionPosition: DescriptionPosition, descriptionMarginEnd: Int) {
        this.descriptionPosition = descriptionPosition

        when (descriptionPosition) {
            DescriptionPosition.BOTTOM -> {
                orientation = VERTICAL
                updateChildOrder(false)

                titledImageText.apply {
                    setPadding(0, descriptionMarginEnd, 0, 0)
                }
            }
            DescriptionPosition.RIGHT -> {
                orientation = HORIZONTAL
                updateChildOrder(false)

                titledImageText.apply {
                    setPadding(descriptionMarginEnd, 0, 0, 0)
                }

                imageView.run {
                    layoutParams = (layoutParams as LayoutParams).apply {
                        gravity = Gravity.CENTER_VERTICAL
                    }
                }
            }
            DescriptionPosition.LEFT -> {
                orientation = HORIZONTAL
                updateChildOrder(true)

                titledImageText.apply {
                    setPadding(0, 0, descriptionMarginEnd, 0)
                }

                imageView.run {
                    layoutParams = (layoutParams as LayoutParams).apply {
                        gravity = Gravity.CENTER_VERTICAL
                    }
                }
            }
            else -> { // no need to tweak UI for NONE
            }
        }
    }

    val description: CharSequence
        get() = titledImageText.text

    /**
     * Hides the text for position NONE or an empty string and shows it otherwise. The text is
     * stored in both cases, so the description getter still returns it.
     */
    fun setDescription(descriptionText: String) {
        titledImageText.apply {
            visibility = if (descriptionPosition == DescriptionPosition.NONE || descriptionText.isEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }

        titledImageText.text = descriptionText
    }

    val imageView: ImageView
        get() = titledImageImage

    /**
     * Turns the string resource into the view's own content description, unless
     * alwaysPermanentIcon is true, in which case the one set in init stays.
     */
    fun setContentDescription(descResId: Int) {
        if (!alwaysPermanentIcon) {
            setContentDescription(context.getString(descResId))
        }
    }

    fun setImageBackgroundResource(resId: Int) {
        imageView.setBackgroundResource(resId)
    }

    /**
     * Set image
     * @param resId - resource ID for image
     */
    fun setImageResource(resId: Int) {
        imageView.setImageResource(resId)
    }

    @Suppress("unused")
    enum class DescriptionPosition(val id: Int) {
        LEFT(0),
        BOTTOM(1),
        RIGHT(2),
        NONE(3);

        companion object {
            fun fromId(id: Int): DescriptionPosition {
                // Throws NoSuchElementException when no entry has the given id.
                return values().first { it.id == id }
            }
        }
    }
}
