/*
 * Holds an ordered list of picture-in-picture parameters. DEFAULT maps the camera source to a Rect
 * covering the whole draw size, with a null shape.
 */
package com.fenriro.sdk.core.pip.params

import android.graphics.Rect

data class PiPParamsComposition(val params: List<PiPParam>) {

    companion object {
        /**
         * Exposed to Java as a static field instead of a getter.
         */
        @JvmField
        val DEFAULT = PiPParamsComposition(
            params = listOf(
                // Camera full frame draw data by default
                PiPParam(RecorderType.CAMERA) { drawSize, _ ->
                    PiPParamsSourceDrawData(
                        rect = Rect(0, 0, drawSize.width, drawSize.height),
                        shape = null
                    )
                }
            )
        )
    }

}
