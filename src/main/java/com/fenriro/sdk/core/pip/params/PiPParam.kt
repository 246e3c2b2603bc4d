package com.fenriro.sdk.core.pip.params

import android.util.Size

/**
 * [type] Represents a recorder type for which the [drawData] function will be applied
 * [drawData] describes how video texture will be drawn into canvas [Size] on [Shape]
 */
class PiPParam(
    val type: RecorderType,
    val drawData: (drawSize: Size, textureSize: Size) -> PiPParamsSourceDrawData,
)
