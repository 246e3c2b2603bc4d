package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.effect.Effect2 as EffectInfo

/**
 * Downloads the effect with the given title within the view model scope.
 */
internal suspend fun EditorViewModel.downloadEffectCoroutine(effect: EffectInfo) {
    // Only the title is passed on; the other fields of effect are unused.
    effectsRepository.downloadEffect(effect.title, viewModelScope)
}
