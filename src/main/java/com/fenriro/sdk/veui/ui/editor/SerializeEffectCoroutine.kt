/*
 * Converts an object effect to its model with the draft manager and writes it with
 * SessionJsonSerializer into the draft manager's cache directory. Nothing is written when
 * conversion returns null.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.data.EditorEffectConverter
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.effects.ObjectEffect

internal fun EditorViewModel.serializeEffect(effect: ObjectEffect) {
        val sessionFile = draftManager.getCacheDirectory()
        val objEff = EditorEffectConverter.toEffectModel(effect, draftManager)
        if (objEff != null) {
            SessionJsonSerializer.saveObjectEffect(sessionFile, objEff)
        }
}
