package com.fenriro.sdk.core

import androidx.annotation.Keep

/**
 * Aspect ratio as ratio of width to height.
 */
@Keep
data class AspectRatio(val aspect: Double)
