package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.effect.Effect2 as EffectInfo
import com.fenriro.sdk.core.effect.Provider
import com.fenriro.sdk.effects.mask.MaskDrawableEffect

/**
 * Provides a mask drawable effect for the uri of the given effect.
 */
internal class EditorProvider(private val effect: EffectInfo) : Provider<MaskDrawableEffect> {
    /**
     * Each call builds a new effect from effectUri; no instance is reused.
     */
    override fun provide(): MaskDrawableEffect = MaskDrawableEffect(effect.effectUri)
}
