package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.effect.Effect2 as Effect
import com.fenriro.sdk.core.extensions.buildResourceUri

/**
 * Builds one Effect per time effect, in editor order, with titles resolved in the
 * current locale.
 */
internal fun EditorViewModel.timeEffectsAsync(): List<Effect> {
        return editorEffects.time.map {
            Effect(
                    title = appContext.getString(it.nameRes),
                    typeId = 2002,
                    previewUri = appContext.buildResourceUri(it.iconRes),
                    provider = it,
                    colorRes = it.colorRes
            )
        }
}
