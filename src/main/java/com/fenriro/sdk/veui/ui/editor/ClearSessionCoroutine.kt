package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.domain.effects.TrackType

/**
 * Resets the current editor session, keeping only the camera track effects.
 */
internal suspend fun EditorViewModel.clearSessionCoroutine() {
    setLoaded(false)
    if (needsReset) {
        resetState()
    }

    // Сохраняем эффекты камеры
    val cameraEffects = effectsViewModel.currentMusicEffects().filter { params ->
        params.type == TrackType.CAMERA_TRACK
    }

    // The camera effects captured above survive this clear, because they are set back right after
    // it.
    draftManager.clearTemporaryFiles()
    effectsViewModel.reset()
    effectsViewModel.updateMusicEffects(cameraEffects)
}
