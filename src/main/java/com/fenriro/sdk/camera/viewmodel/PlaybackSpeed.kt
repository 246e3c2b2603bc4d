/*
 * Links each recording speed factor to its label resource. fromSpeed finds the entry for a
 * ScaleFactor and falls back to X1 when none matches.
 */
package com.fenriro.sdk.camera.viewmodel

import androidx.annotation.StringRes
import com.fenriro.sdk.camera.R
import com.fenriro.sdk.core.ui.ScaleFactor

enum class PlaybackSpeed(val speed: ScaleFactor, @StringRes val textRes: Int) {
    X05(ScaleFactor.X05, R.string.speed_0_5),
    X1(ScaleFactor.X1, R.string.speed_1),
    X2(ScaleFactor.X2, R.string.speed_2),
    X3(ScaleFactor.X3, R.string.speed_3);

    companion object {
        private val DEFAULT = X1
        val default: PlaybackSpeed
            get() = DEFAULT

        /**
         * Linear search over the four entries by equal ScaleFactor.
         */
        fun fromSpeed(speed: ScaleFactor): PlaybackSpeed {
            return values()
                .find { it.speed == speed }
                ?: default
        }
    }
}
