/*
 * Lines up the icons of its children on a shared center line. After the normal LinearLayout pass,
 * onMeasure reads measured widths and finds the widest picker and the widest TitledImageView. It
 * then sets each child's margins so that its icon sits centered in a band whose width is the
 * smaller of the two. All of this works on measured sizes, so it must run after super.onMeasure.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.children
import com.fenriro.sdk.core.ui.ViewIds
import com.fenriro.sdk.core.ui.extensions.setMargins
import com.fenriro.sdk.core.ui.widget.TitledImageView

/**
 * Layout that aligns the icons of its children to a common center line.
 */
internal class CustomIconsContainerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The width is zero when no ViewGroup child holds an ItemPickerView. With no ViewGroup
     * children at all, maxOf has nothing to compare and throws NoSuchElementException.
     */
    private val maxPickerWidth: Int
        get() = children
            .filter { it is ViewGroup }
            .maxOf { effectsContainer ->
                (effectsContainer as ViewGroup).children
                    .firstOrNull { it is ItemPickerView }?.measuredWidth ?: 0
            }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val maxPickerWidth = maxPickerWidth

        val maxIconsWidth = children.maxOf {
            when (it) {
                is TitledImageView -> it.measuredWidth
                is ViewGroup -> it.children
                    .firstOrNull { child -> child is TitledImageView }?.measuredWidth ?: 0
                else -> 0
            }
        }

        // Icons are never wider than the widest picker, if there is one
        fun calculateIconsWidth(): Int {
            // Example: a 300 px picker with 120 px icons gives 120, 400 px icons give 300, and no
            // picker (0) keeps the icon width.
            return when {
                maxPickerWidth == 0 -> maxIconsWidth
                maxIconsWidth > maxPickerWidth -> maxPickerWidth

                else -> maxIconsWidth
            }
        }

        val titledViewsLeftOffset = maxPickerWidth
        calculateIconsWidth().let { iconsWidth ->
            children
                .filter(TitledViewWidthFilter)
                .forEach { child ->
                    val iconLeftOffset = (iconsWidth - child.measuredWidth) / 2
                    // Example: picker 300, band 120 and a 100 px child give 300 + 10 = 310. A
                    // child wider than the band gets a negative offset.
                    val leftMargin = titledViewsLeftOffset + iconLeftOffset
                    child.setMargins(left = leftMargin)
                }
        }

        children.filter(NonTitledViewFilter).forEach { nonTitledContainer ->
            if (nonTitledContainer is ViewGroup) {
                val titledView = nonTitledContainer.children.firstOrNull { it is TitledImageView }

                val titledViewWidth: Int
                val titledViewCenterOffset: Int
                if (titledView != null) {
                    titledViewWidth = titledView.measuredWidth
                    val titledViewImage = titledView.findViewById<View>(ViewIds.titledImageImage)
                        ?: throw IllegalArgumentException("Required value was null.")
                    // This is half the spare room beside the image: a 100 px view with a 60 px
                    // image gives 20.
                    titledViewCenterOffset =
                        (titledView.measuredWidth - titledViewImage.measuredWidth) / 2
                } else {
                    titledViewWidth = 0
                    titledViewCenterOffset = 0
                }

                // With that view and a 120 px band this is 10, so leftMargin is 30. A container
                // with no titled view centers on the whole band, giving 60.
                val iconLeftOffset = (calculateIconsWidth() - titledViewWidth) / 2
                val leftMargin = titledViewCenterOffset + iconLeftOffset

                val nonTitledView = nonTitledContainer.children.firstOrNull { it !is TitledImageView }
                nonTitledView?.setMargins(left = leftMargin, right = -titledViewCenterOffset)
            }
        }
    }
}
