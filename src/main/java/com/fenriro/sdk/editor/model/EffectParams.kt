package com.fenriro.sdk.editor.model

/**
 * The timeline span shared by every effect's parameters.
 */
interface EffectParams {
    val startOnTimelineMs: Long
    val effectDurationMs: Long
}
