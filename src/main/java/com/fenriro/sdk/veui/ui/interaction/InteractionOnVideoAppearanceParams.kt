/*
 * Groups one parcelable appearance option: the background is kept as resource ids, while hint
 * text, text and answer background are color ints.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.os.Parcelable
import androidx.annotation.ColorInt
import kotlinx.parcelize.Parcelize

@Parcelize
data class InteractionOnVideoAppearanceParams(
    val bgType: InteractionBackground,
    @ColorInt val hintTextColor: Int,
    @ColorInt val textColor: Int,
    @ColorInt val answerBgColor: Int,
) : Parcelable
