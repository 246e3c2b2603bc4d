package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.effect.RenderEffect
import com.fenriro.sdk.effect.registry.EffectRegistry

/**
 * Creates an effect from the AR effect's uri for the current editor size.
 */
internal suspend fun EditorViewModel.lutEffectAsync(effect: ArEffect): RenderEffect =
    EffectRegistry.createUriEffect(effect.uri, editorSize)
