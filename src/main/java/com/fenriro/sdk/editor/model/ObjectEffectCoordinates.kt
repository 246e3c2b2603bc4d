package com.fenriro.sdk.editor.model

import android.util.Size

// A position equal to this value means the object is centered on the video
private const val CENTER_POSITION_PARAM = -1f

/**
 * With x and y omitted, a 200-wide box on a 1080-wide video gets x = (1080 - 200) / 2 = 440. An
 * explicit -1 cannot be used as a position.
 */
fun createObjectEffectCoordinatesParams(
    x: Float = CENTER_POSITION_PARAM,
    y: Float = CENTER_POSITION_PARAM,
    width: Int,
    height: Int,
    videoSize: Size,
    scale: Float = 1f,
    rotation: Float = 0f
): ObjectEffectCoordinatesParams = ObjectEffectCoordinatesParams(
    x = x.takeIf { it != CENTER_POSITION_PARAM }
        ?: (videoSize.width - width) / 2f,
    y = y.takeIf { it != CENTER_POSITION_PARAM }
        ?: (videoSize.height - height) / 2f,
    width = width.toFloat(),
    height = height.toFloat(),
    scale = scale,
    rotation = rotation
)
