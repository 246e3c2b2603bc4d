package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.data.SessionJsonSerializer

/**
 * Reads the saved session, applies it and restores its effects.
 */
internal suspend fun EditorViewModel.restoreEffectsCoroutine() {
    // This is set first, so playback start and LUT updates skip their applied effects refresh.
    sessionProvider.set(true)

    val session = SessionJsonSerializer.loadEditorEffects(draftManager.getCacheDirectory())
    applySession(session)
    restoreEffectsInBackground(session)
}
