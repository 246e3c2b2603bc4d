/*
 * Holds an interaction background as color resource ids: either one solid color, or a gradient's
 * start and end pair. It is parcelable.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.os.Parcelable
import androidx.annotation.ColorRes
import kotlinx.parcelize.Parcelize

sealed class InteractionBackground : Parcelable {
    @Parcelize
    data class Solid(@ColorRes val colorResId: Int) : InteractionBackground()

    @Parcelize
    data class Gradient(
        @ColorRes val startColorResId: Int,
        @ColorRes val endColorResId: Int,
    ) : InteractionBackground()
}
