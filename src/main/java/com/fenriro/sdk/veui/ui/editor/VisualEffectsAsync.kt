package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.effect.Effect2 as Effect
import com.fenriro.sdk.core.extensions.buildResourceUri

/**
 * Builds one Effect per visual effect, in editor order, with titles resolved in the
 * current locale.
 */
internal fun EditorViewModel.visualEffectsAsync(): List<Effect> {
        return editorEffects.visual.map {
            Effect(
                    title = appContext.getString(it.nameRes),
                    typeId = 2001,
                    previewUri = appContext.buildResourceUri(it.iconRes),
                    provider = it,
                    colorRes = it.colorRes
            )
        }
}
