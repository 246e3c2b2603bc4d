/*
 * Maps a TextView's alignment settings to a Layout.Alignment, draws a single rounded background
 * span behind an EditText's whole text, and sets pixel text sizes only when they differ.
 */
@file:JvmName("TextViewKt")

package com.fenriro.sdk.viewext

import android.text.Layout.Alignment
import android.text.Layout.Alignment.ALIGN_CENTER
import android.text.Layout.Alignment.ALIGN_NORMAL
import android.text.Layout.Alignment.ALIGN_OPPOSITE
import android.text.Spanned
import android.util.TypedValue
import android.view.Gravity
import android.view.View.TEXT_ALIGNMENT_CENTER
import android.view.View.TEXT_ALIGNMENT_GRAVITY
import android.view.View.TEXT_ALIGNMENT_TEXT_END
import android.view.View.TEXT_ALIGNMENT_TEXT_START
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.fenriro.sdk.veui.ui.widget.RoundedBackgroundSpan

val TextView.resolveAlignment: Alignment
    get() {
        // Gravity is only consulted when the text alignment defers to it
        return when (this.textAlignment) {
            // Only the horizontal bits of gravity are matched, so vertical bits such as those
            // in CENTER or START|TOP do not affect the result.
            TEXT_ALIGNMENT_GRAVITY -> when (this.gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
                Gravity.CENTER_HORIZONTAL -> ALIGN_CENTER
                // Gravity.START carries the relative-direction flag, so a plain LEFT or RIGHT
                // gravity falls to else and gives ALIGN_NORMAL.
                Gravity.START -> ALIGN_NORMAL
                Gravity.END -> ALIGN_OPPOSITE
                else -> ALIGN_NORMAL
            }
            TEXT_ALIGNMENT_TEXT_START -> ALIGN_NORMAL
            TEXT_ALIGNMENT_TEXT_END -> ALIGN_OPPOSITE
            // View-relative values such as VIEW_START and VIEW_END fall to else and give
            // ALIGN_NORMAL.
            TEXT_ALIGNMENT_CENTER -> ALIGN_CENTER
            else -> ALIGN_NORMAL
        }
    }

fun EditText.applyShadow(@ColorRes colorRes: Int, cornerRadius: Float, verticalPadding: Float) {
    val backgroundColor = ContextCompat.getColor(context, colorRes)

    val coloredBackgroundSpan = RoundedBackgroundSpan(
        backgroundColor,
        this,
        cornerRadius,
        verticalPadding
    )

    // This is the EditText's own Editable, so removing spans changes the displayed text directly.
    val spannableString = text

    // Removing earlier RoundedBackgroundSpan instances leaves only one background span after
    // repeated calls.
    spannableString.getSpans(0, spannableString.length, RoundedBackgroundSpan::class.java)
        .forEach {
            spannableString.removeSpan(it)
        }

    // INCLUSIVE_INCLUSIVE makes the span grow over text typed at either end.
    text.setSpan(
        coloredBackgroundSpan,
        0,
        length(),
        Spanned.SPAN_INCLUSIVE_INCLUSIVE
    )

    setShadowLayer(cornerRadius, 0f, 0f, 0)
}

fun TextView.setTextSizePx(size: Float) {
    // textSize is already in pixels, so an equal value skips the call.
    if (textSize != size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }
}
