package com.fenriro.sdk.veui.data.aspect

import androidx.annotation.DrawableRes
import com.fenriro.sdk.core.AspectRatio

/**
 * One selectable aspect: its icon, its label and the ratio it applies.
 */
interface AspectSettings {
    @get:DrawableRes
    val iconRes: Int
    val textRes: Int
    val aspectRatio: AspectRatio
}
