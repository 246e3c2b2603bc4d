/*
 * Runs restoreEffects for a deserialized session on the IO dispatcher, suspending the caller until
 * it finishes and returning its result.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.AppDispatchers
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import kotlinx.coroutines.withContext

/**
 * Restores the session's effects on the IO dispatcher.
 */
internal suspend fun EditorViewModel.restoreEffectsInBackground(
    session: SessionJsonSerializer.SerializedEditorEffects
) =
    withContext(AppDispatchers.getIoDispatcher()) {
        restoreEffects(session)
    }
