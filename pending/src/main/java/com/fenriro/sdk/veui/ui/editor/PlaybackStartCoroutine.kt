/*
 * Prepares effect data, republishes which editor actions are available unless the session flag is
 * set, and optionally loads editor effects. It then starts muted playback and publishes the
 * PLAYING state.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.ui.PlaybackState

/**
 * Prepares effect data, refreshes the applied effects state and starts playback.
 */
internal suspend fun EditorViewModel.playbackStartCoroutine(
    loadEffects: Boolean,
    restartPlayback: Boolean
) {
    effectsRepository.prepareData()

    // The applied-effects state is rebuilt only when sessionProvider returns false; otherwise the
    // value already published is left unchanged.
    if (!sessionProvider.get()) {
        appliedEffectsEvents.value = EditorViewModel.AppliedEffectsState(
            canUndo = visualEffectsRepository.canUndo(),
            canPreview = visualEffectsRepository.canPreview(),
            canExport = visualEffectsRepository.canExport(),
            canReorderEffects = visualEffectsRepository.canReorderEffects(),
            canSelectMusic = musicEffects.isNotEmpty() || visualEffectsRepository.canSelectMusic(),
            canMixAudio = visualEffectsRepository.canMixAudio(),
            canAdjustColor = visualEffectsRepository.canAdjustColor(),
            hasEffects = hasEffectsToSave(),
            canAdjustSticker = visualEffectsRepository.canAdjustSticker()
        )
    }

    if (loadEffects) {
        loadEditorEffects()
    }

    val startPosition = if (restartPlayback) {
        0
    } else {
        // With no published editor position, playback starts from 0, the same as a restart.
        this@playbackStartCoroutine.editorPositionEvents.value ?: 0
    }

    videoPlayer.setRenderMode(startPosition)
    videoPlayer.setMuted(true)
    // PLAYING is published only after the player has been set up.
    stateEvents.value = PlaybackState.PLAYING
}
