/*
 * Fetches fonts on the IO dispatcher, then publishes them to musicEffectsEvents on the calling
 * context.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.AppDispatchers
import kotlinx.coroutines.withContext

internal suspend fun EditorViewModel.loadTextFonts() {
        val fonts = withContext(AppDispatchers.getIoDispatcher()) { fetchFonts() }
        musicEffectsEvents.value = fonts
    }
