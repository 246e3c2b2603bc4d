package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import android.net.Uri
import com.fenriro.sdk.core.effect.Effect3 as RenderEffect
import com.fenriro.sdk.core.effect.RenderParams
import com.fenriro.sdk.effect.registry.EffectRegistry
import java.util.UUID

/**
 * Creates an effect from the AR effect's uri, with a uuid of its own.
 */
internal suspend fun EditorViewModel.lutEffectAsync(effect: ArEffect): RenderEffect =
    EffectRegistry.createUriEffect(UUID.randomUUID(), Uri.parse(effect.uri), RenderParams())
