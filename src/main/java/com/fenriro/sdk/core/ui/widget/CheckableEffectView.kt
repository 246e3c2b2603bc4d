/*
 * Shows one CheckableEffect as an image with an optional title, styled from XML attributes that
 * are read once during construction. The init block inflates the layout and reads scales, corner
 * radius, border, margins, icon size, label position and text appearances. It then passes the
 * label position to applyLabelLayout, which rewires the bottom constraints. setEffect must run
 * before getEffect, refreshEffect or animateScale, because checkableEffect is lateinit and reading
 * it earlier throws. refreshEffect picks the title appearance from isChecked and resets the scale,
 * and animateScale later animates toward the checked or unchecked scale.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.updatePadding
import com.fenriro.sdk.core.effect.CheckableEffect
import com.fenriro.sdk.core.ui.LayoutIds
import com.fenriro.sdk.core.ui.StyleIds
import com.fenriro.sdk.core.ui.StyleableIds
import com.fenriro.sdk.core.ui.extensions.setMargins
import com.fenriro.sdk.core.ui.extensions.setTextAppearanceCompat
import kotlinx.android.synthetic.main.view_checkable_effect.view.*

class CheckableEffectView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    private lateinit var checkableEffect: CheckableEffect

    // Target scale factors for animateScale, read from XML; they default to 1.2 when checked and 1
    // when unchecked.
    private val scaleChecked: Float
    private val scaleUnchecked: Float
    private val labelPosition: LabelPosition
    private val normalAppearance: Int
    private val activeAppearance: Int

    enum class LabelPosition(val id: Int) {
        ON_PREVIEW(0),
        BELOW_PREVIEW(1),
        NONE(2);

        companion object {
            fun fromId(id: Int): LabelPosition {
                // Throws NoSuchElementException when no entry has the given id, so an XML
                // label_position outside 0..2 makes construction fail.
                return values().first { it.id == id }
            }
        }
    }

    init {
        // Inflation comes first because every synthetic reference below, such as effectImageView,
        // resolves against the inflated children.
        inflate(context, LayoutIds.view_checkable_effect, this)

        context.obtainStyledAttributes(attr, StyleableIds.CheckableEffectView).apply {
            scaleChecked = getFloat(StyleableIds.CheckableEffectView_scale_checked, 1.2f)
            scaleUnchecked = getFloat(StyleableIds.CheckableEffectView_scale_unchecked, 1f)

            getDimension(StyleableIds.CheckableEffectView_corner_radius, 0f).apply {
                effectImageView.cornerRadius = this
            }
            getResourceId(StyleableIds.CheckableEffectView_border_drawable, 0).apply {
                effectImageView.setBorderDrawable(this)
            }

            val itemMargin = getDimensionPixelOffset(StyleableIds.CheckableEffectView_item_margin, 0)
            val labelMargin = getDimensionPixelOffset(StyleableIds.CheckableEffectView_label_margin, 0)

            effectImageView.setMargins(itemMargin, itemMargin, itemMargin)

            // A size of 0 or less leaves the layout's own width and height untouched; a positive
            // size such as 48px makes the image 48 by 48.
            getDimensionPixelSize(StyleableIds.CheckableEffectView_iconSize, 0).also { iconSize ->
                if (iconSize > 0) {
                    effectImageView.run {
                        layoutParams = (layoutParams as LayoutParams).also {
                            it.width = iconSize
                            it.height = iconSize
                        }
                    }
                }
            }

            getInt(
                StyleableIds.CheckableEffectView_label_position, LabelPosition.NONE.id
            ).also {
                labelPosition = LabelPosition.fromId(it)
            }
            // Runs after the margins and icon size are set on the image, so the ConstraintSet
            // cloned inside starts from that layout.
            applyLabelLayout(labelPosition, itemMargin, labelMargin)
            effectTitleView.visibility = if (labelPosition == LabelPosition.NONE) GONE else VISIBLE

            normalAppearance =
                getResourceId(StyleableIds.CheckableEffectView_normal_appearance, StyleIds.TextEffectItemNormal)

            activeAppearance =
                getResourceId(StyleableIds.CheckableEffectView_active_appearance, StyleIds.TextEffectItemActive)

            // Recycled only after every attribute above has been read, since the TypedArray must
            // not be used after recycle.
            recycle()
        }

        // Lets children draw outside this view's bounds instead of being clipped.
        clipChildren = false
    }

    private fun applyLabelLayout(labelPosition: LabelPosition, itemMargin: Int, labelMargin: Int) {
        // Copies the current constraints, edits only the bottom connections for the chosen mode,
        // then applies them back; all other constraints keep their XML values.
        ConstraintSet().apply {
            clone(this@CheckableEffectView)

            when (labelPosition) {
                LabelPosition.ON_PREVIEW -> {
                    connect(
                        effectImageView.id,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM,
                        itemMargin
                    )
                    // Pinning the title's bottom to the image's bottom makes the label overlay the
                    // preview instead of taking its own row.
                    connect(
                        effectTitleView.id, ConstraintSet.BOTTOM, effectImageView.id, ConstraintSet.BOTTOM, labelMargin
                    )
                }
                LabelPosition.BELOW_PREVIEW -> {
                    // Chains the image above the title and the title to the parent bottom, so the
                    // title gets its own row, with the item margin applied as the title's bottom
                    // padding.
                    connect(
                        effectImageView.id, ConstraintSet.BOTTOM, effectTitleView.id, ConstraintSet.TOP, labelMargin
                    )
                    connect(effectTitleView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                    effectTitleView.updatePadding(bottom = itemMargin)
                    setMargin(effectImageView.id, ConstraintSet.BOTTOM, itemMargin)
                }
                LabelPosition.NONE -> {
                    connect(effectImageView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, itemMargin)
                }
            }

            applyTo(this@CheckableEffectView)
        }
    }

    fun getEffect(): CheckableEffect {
        return checkableEffect
    }

    fun getEffectImage(): BorderedImageView {
        return effectImageView
    }

    fun setEffect(newEffect: CheckableEffect) {
        checkableEffect = newEffect
        refreshEffect()
    }

    private fun refreshEffect() {
        // Text and appearance are reapplied on every call, so calling setEffect again with a
        // changed effect restyles the title.
        effectTitleView.text = checkableEffect.effect.title
        val textAppearance = if (checkableEffect.isChecked) {
            activeAppearance
        } else {
            normalAppearance
        }
        effectTitleView.setTextAppearanceCompat(textAppearance)
        // Scale resets to the unchecked value without animation; only animateScale moves it to the
        // checked size.
        scaleX = scaleUnchecked
        scaleY = scaleUnchecked
    }

    fun setTitleVisible(value: Boolean) {
        // With LabelPosition.NONE the title stays hidden whatever value is passed.
        effectTitleView.visibility = if (value && labelPosition != LabelPosition.NONE) VISIBLE else GONE
    }

    fun animateScale() {
        animate().apply {
            // With the default values, a checked effect animates to 1.2 and an unchecked one back
            // to 1, over 200 ms.
            val scale = if (checkableEffect.isChecked) scaleChecked else scaleUnchecked
            scaleX(scale)
            scaleY(scale)
            duration = 200
            start()
        }
    }
}
