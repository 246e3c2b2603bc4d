/*
 * Carries an effects list together with a scrollToFirst flag.
 */
package com.fenriro.sdk.veui.ui

import com.fenriro.sdk.core.effect.Effect2

data class EffectsData(val effects: List<Effect2>, val scrollToFirst: Boolean)
