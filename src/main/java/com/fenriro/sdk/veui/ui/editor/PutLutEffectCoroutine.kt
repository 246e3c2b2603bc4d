package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.AppDispatchers
import com.fenriro.sdk.effects.timeline.VisualEffect
import kotlinx.coroutines.async

/**
 * Creates a LUT effect from the given AR effect, stores it and refreshes the applied effects state.
 */
internal suspend fun EditorViewModel.putLutEffectCoroutine(effect: ArEffect) {
    // Effect creation runs on the default dispatcher. await suspends this caller until it finishes
    // and rethrows any failure, so nothing is stored then.
    val lutEffect = viewModelScope.async(AppDispatchers.getDefaultDispatcher()) {
        lutEffectAsync(effect)
    }.await()
    val effectParams = VisualEffect(lutEffect)

    timelineEditor.addTrack(effectParams)

    // The state is refreshed after put, so the flags reflect the new LUT. The refresh is skipped
    // while the session flag is true.
    if (!sessionProvider.get()) {
        refreshAppliedEffects()
    }
}
