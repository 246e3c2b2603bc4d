/*
 * Shows one CheckableArEffect as a tile made of a rounded preview image with a border, a title
 * label and a download button, all inflated from a layout. In init, styled attributes set the
 * scales, corner radius, border, icon, margins, label position and text appearances. Setting
 * effect updates the border, title and text appearance and resets the preview to its unchecked
 * scale. animateScale then moves the preview to the scale for its state. The border, the active
 * appearance and the checked scale are used only while the effect is checked and not downloading.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import com.fenriro.sdk.core.effect.CheckableArEffect
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.extensions.setTextAppearanceCompat
import kotlinx.android.synthetic.main.view_checkable_effect.view.*

class CheckableArEffectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    // The ids match the integer read from the label_position attribute.
    enum class LabelPosition(val id: Int) {
        ON_PREVIEW(0),
        BELOW_PREVIEW(1),
        NONE(2);

        companion object {
            /**
             * Throws NoSuchElementException for an id that no entry has, such as 3.
             */
            fun fromId(id: Int) = LabelPosition.values().first { it.id == id }
        }
    }

    private val checkedScale: Float
    private val uncheckedScale: Float
    private val normalAppearance: Int
    private val activeAppearance: Int

    private val labelPosition: LabelPosition
    // Reading effect or calling animateScale before effect is first assigned throws, because this
    // property is lateinit.
    private lateinit var checkableArEffect: CheckableArEffect

    init {
        // Inflation must come first so the synthetic view references used below exist.
        inflate(context, R.layout.view_checkable_effect, this)

        context.obtainStyledAttributes(attrs, R.styleable.CheckableEffectView).apply {
            // By default a checked preview grows to 1.2x and an unchecked one stays at 1.0x.
            checkedScale = getFloat(R.styleable.CheckableEffectView_scale_checked, 1.2f)
            uncheckedScale = getFloat(R.styleable.CheckableEffectView_scale_unchecked, 1.0f)

            val cornerRadius =
                getDimension(
                    R.styleable.CheckableEffectView_corner_radius,
                    0.0f
                )
            effectImageView.cornerRadius = cornerRadius

            val borderDrawableId =
                getResourceId(R.styleable.CheckableEffectView_border_drawable, 0)
            effectImageView.setBorderDrawable(borderDrawableId)

            val downloadIconId =
                getResourceId(R.styleable.CheckableEffectView_download_icon, R.drawable.ic_default)
            effectDownloadBtn.setImageResource(downloadIconId)

            val itemMargin =
                getDimensionPixelOffset(R.styleable.CheckableEffectView_item_margin, 0)
            val labelMargin =
                getDimensionPixelOffset(R.styleable.CheckableEffectView_label_margin, 0)

            // This is padding inside the preview. The bottom spacing is set by the constraints in
            // applyLabelLayout.
            effectImageView.updatePadding(left = itemMargin, right = itemMargin, top = itemMargin)

            labelPosition = LabelPosition.fromId(
                getInt(
                    R.styleable.CheckableEffectView_label_position,
                    LabelPosition.NONE.id
                )
            )
            applyLabelLayout(labelPosition, itemMargin, labelMargin)
            // NONE uses GONE, so the hidden title takes up no space.
            effectTitleView.visibility =
                if (labelPosition != LabelPosition.NONE) View.VISIBLE else View.GONE

            normalAppearance = getResourceId(
                R.styleable.CheckableEffectView_normal_appearance,
                R.style.TextEffectItemNormal
            )

            activeAppearance = getResourceId(
                R.styleable.CheckableEffectView_active_appearance,
                R.style.TextEffectItemActive
            )

            recycle()
        }

        clipChildren = false
    }

    var effect: CheckableArEffect
        get() = checkableArEffect
        set(newEffect) {
            checkableArEffect = newEffect
            refreshState()
        }

    // Clones the constraints from the inflated layout, changes only the bottom links for the
    // chosen position, then applies them back to this view.
    private fun applyLabelLayout(
        position: LabelPosition,
        itemMargin: Int,
        labelMargin: Int
    ) {
        ConstraintSet().apply {
            clone(this@CheckableArEffectView)
            when (position) {
                LabelPosition.BELOW_PREVIEW -> {
                    // BELOW_PREVIEW links the image's bottom to the label's top and pins the label
                    // to the parent's bottom.
                    connect(
                        effectImageView.id,
                        ConstraintSet.BOTTOM,
                        effectTitleView.id,
                        ConstraintSet.TOP,
                        labelMargin
                    )
                    connect(
                        effectTitleView.id,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM
                    )
                    effectTitleView.updatePadding(bottom = itemMargin)
                    setMargin(effectImageView.id, ConstraintSet.BOTTOM, itemMargin)
                }
                // ON_PREVIEW places the label's bottom labelMargin above the image's bottom, so
                // the label overlays the preview.
                LabelPosition.ON_PREVIEW -> {
                    connect(
                        effectImageView.id,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM,
                        itemMargin
                    )
                    connect(
                        effectTitleView.id,
                        ConstraintSet.BOTTOM,
                        effectImageView.id,
                        ConstraintSet.BOTTOM,
                        labelMargin
                    )
                }
                // NONE only pins the image to the parent's bottom. The title is already hidden in
                // init.
                LabelPosition.NONE -> {
                    connect(
                        effectImageView.id,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM,
                        itemMargin
                    )
                }
            }
        }.applyTo(this)
    }

    // Applies the state without animation. The scale always goes back to uncheckedScale, even for
    // a checked effect, so animateScale must follow to reach the checked size.
    private fun refreshState() {
        effectImageView.drawBorder = effect.isChecked && !effect.isDownloading

        // An empty effect name is replaced by a localized placeholder.
        effectTitleView.text = effect.arEffect.name.ifEmpty { context.getString(R.string.editor_effect_empty_name) }
        effectTitleView.setTextAppearanceCompat(
            if (effect.isChecked && !effect.isDownloading)
                activeAppearance
            else normalAppearance
        )

        // This resets the scale of effectImageView, the view that animateScale animates.
        effectImageView.scaleX = uncheckedScale
        effectImageView.scaleY = uncheckedScale
    }

    fun animateScale() {
        // Uses the same checked-and-not-downloading rule as refreshState, so the border, text
        // style and scale agree.
        val scale = if (effect.isChecked && !effect.isDownloading)
            checkedScale
        else uncheckedScale

        // Animates from the current scale over 200 ms. A new call replaces any scale animation
        // already running on this view.
        effectImageView.animate()
            .scaleX(scale)
            .scaleY(scale)
            .setDuration(200)
            .start()
    }

    fun setTitleVisible(value: Boolean) {
        // With LabelPosition.NONE the title stays hidden whatever value is passed.
        effectTitleView.isVisible = value && labelPosition != LabelPosition.NONE
    }
}
