/*
 * Builds a drafts hint popup above an anchor view, shows it at once and returns the shown
 * PopupWindow. It inflates the hint layout and measures it at its natural size. It then picks an
 * arrow side by comparing the anchor's horizontal centre with the popup's width. That one choice
 * drives both the ConstraintSet edit that pins the arrow and the position passed to
 * showAtLocation, so the arrow and the popup's placement stay matched.
 */
package com.fenriro.sdk.camera.viewmodel

import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.fenriro.sdk.camera.R
import com.fenriro.sdk.core.ui.PopupFactory

class DraftsPopupFactory : PopupFactory {
    override fun createPopup(parent: View, anchor: View): PopupWindow {

        // Compute an approximate point to show popup in container coordinates
        val point = Point(anchor.x.toInt() + (anchor.width) / 2, anchor.y.toInt())

        val popupWindow = PopupWindow(anchor.context).apply {
            // The transparent background leaves only the inflated layout visible.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        val popupView =
            LayoutInflater.from(anchor.context).inflate(R.layout.layout_drafts_popup, null) as ConstraintLayout
        popupView.findViewById<TextView>(R.id.popupText)!!.text =
            anchor.context.getString(R.string.drafts_popup_hint)
        popupWindow.contentView = popupView

        popupWindow.isOutsideTouchable = true

        // Measuring with UNSPECIFIED gives the layout's natural size, and measuredWidth and
        // measuredHeight are read later for both the side choice and the position.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // The popup is shown above the anchor, aligned to its end when there is room for it
        val arrowSide =
            if (point.x > popupView.measuredWidth) ArrowSide.END else ArrowSide.START

        val popupArrowRadius =
            anchor.context.resources.getDimensionPixelSize(R.dimen.popup_corner_radius)
        // Cloning copies the layout's existing constraints, so only the arrow's horizontal pin
        // changes, inset from the chosen edge by the corner-radius dimension; applyTo below writes
        // the result back.
        val set = ConstraintSet().apply {
            clone(popupView)
            when (arrowSide) {
                ArrowSide.START -> {
                    connect(
                        R.id.popupArrow,
                        ConstraintSet.START,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.START,
                        popupArrowRadius
                    )
                }

                ArrowSide.END -> {
                    connect(
                        R.id.popupArrow,
                        ConstraintSet.END,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.END,
                        popupArrowRadius
                    )
                }
            }
        }
        set.applyTo(popupView)

        // Example: anchor x=500 and width=100 give a centre of 550, and with popup width 400 END
        // is chosen, so x=200 and the popup's right edge meets the anchor's right edge at 600.
        // Both cases place the popup its measured height plus popup_view_margin above the anchor's
        // top.
        val location = when (arrowSide) {
            ArrowSide.START -> {
                val x = anchor.x.toInt()
                val y = anchor.y.toInt() - popupWindow.contentView.measuredHeight -
                        anchor.context.resources.getDimensionPixelSize(R.dimen.popup_view_margin)
                Point(x, y)
            }

            ArrowSide.END -> {
                val x = anchor.x.toInt() - popupWindow.contentView.measuredWidth + anchor.width
                val y = anchor.y.toInt() - popupWindow.contentView.measuredHeight -
                        anchor.context.resources.getDimensionPixelSize(R.dimen.popup_view_margin)
                Point(x, y)
            }
        }

        // NO_GRAVITY makes x and y offsets from the top-left of parent's window.
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location.x, location.y)
        return popupWindow
    }

    enum class ArrowSide {
        START,
        END
    }
}
