package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.effect.EffectInfo
import com.fenriro.sdk.core.effect.Provider
import com.fenriro.sdk.effects.mask.MaskDrawableEffect

/**
 * Provides a mask drawable effect for the color of the given effect.
 */
internal class EditorProvider(private val effect: EffectInfo) : Provider<MaskDrawableEffect> {
    /**
     * Each call builds a new effect from colorInt; no instance is reused.
     */
    override fun provide(): MaskDrawableEffect = MaskDrawableEffect(effect.colorInt)
}
