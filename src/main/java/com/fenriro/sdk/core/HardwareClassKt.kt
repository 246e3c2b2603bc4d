package com.fenriro.sdk.core

/**
 * True if effects are supported
 */
internal fun PerformanceClass.hasEffects(): Boolean = this.effectsClass != EffectsLevel.EFFECTS_L0_NO_MASK
