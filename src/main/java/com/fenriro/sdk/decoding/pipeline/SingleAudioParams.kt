/*
 * Carries one audio segment's source and timeline bounds as Rational seconds, plus whether speed
 * applies.
 */
package com.fenriro.sdk.decoding.pipeline

import com.fenriro.sdk.core.media.Rational

internal data class SingleAudioParams(
    val sourceStartSec: Rational,
    val playStartSec: Rational,
    val sourceEndSec: Rational,
    val timelineStartSec: Rational,
    val timelineEndSec: Rational,
    val shouldApplySpeed: Boolean
)
