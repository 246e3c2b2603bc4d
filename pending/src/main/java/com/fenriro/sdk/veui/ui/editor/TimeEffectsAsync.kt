package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.effect.Effect
import com.fenriro.sdk.core.extensions.buildResourceUri

/**
 * Builds one Effect per registry music effect, in registry order, with titles resolved in the
 * current locale.
 */
internal fun EditorViewModel.timeEffectsAsync(): List<Effect> {
        return effectRegistry.musicEffects.map {
            Effect(
                    title = appContext.getString(it.nameRes),
                    typeId = 2002,
                    previewUri = buildResourceUri(appContext, it.iconRes),
                    provider = it,
                    colorRes = it.colorRes
            )
        }
}
