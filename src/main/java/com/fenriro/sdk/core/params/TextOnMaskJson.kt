/*
 * Serializes a TextOnMaskInfo to a JSON string, splitting its color into R, G and B floats in the
 * range 0 to 1.
 */
package com.fenriro.sdk.core.params

import android.graphics.Color
import org.json.JSONObject

fun TextOnMaskInfo.toJson(): String {
    return JSONObject()
        .apply {
            val (r, g, b) = this@toJson.toNormalizedRgb()
            put("area", area)
            put("text", text)
            put("R", r)
            put("G", g)
            put("B", b)
            // The color's own alpha is ignored; A is always 1.0.
            put("A", 1.0)
        }
        .toString()
}

/**
 * Each channel is divided by 255, so 255 gives 1.0 and 128 gives about 0.502.
 */
fun TextOnMaskInfo.toNormalizedRgb() = floatArrayOf(
    Color.red(color) / 255.0f,
    Color.green(color) / 255.0f,
    Color.blue(color) / 255.0f
)
