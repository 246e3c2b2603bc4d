/*
 * Waits 200 milliseconds without blocking a thread, then sets maskActivated to true.
 */
package com.fenriro.sdk.veui.ui.editor

import kotlinx.coroutines.delay

internal suspend fun EditorViewModel.maskActivationDelay() {
        delay(200)
        maskActivated.value = true
    }
