package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/**
 * Starts loading the text fonts; they arrive in musicEffectsEvents.
 */
internal fun EditorViewModel.startObserving() {
    viewModelScope.launch { loadTextFonts() }
}
