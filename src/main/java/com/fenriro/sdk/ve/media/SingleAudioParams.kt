/*
 * Groups four Rational second values: a start and an end, plus adjusted start and end.
 */
package com.fenriro.sdk.ve.media

import com.fenriro.sdk.core.media.Rational

internal data class SingleAudioParams(
    val startSec: Rational,
    val endSec: Rational,
    val adjustedStartSec: Rational,
    val adjustedEndSec: Rational
)
