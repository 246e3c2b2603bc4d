package com.fenriro.sdk.core.pip.params

import android.graphics.Rect
import android.graphics.drawable.shapes.Shape

/**
 * Describes how to draw source video frame into [Rect] with [Shape]
 */
data class PiPParamsSourceDrawData(val rect: Rect, val shape: Shape?)
