package com.fenriro.sdk.veui.ui.editor

import android.graphics.Bitmap
import com.fenriro.sdk.editor.model.VisualEffectParams

/**
 * Loads the bitmap of a text effect from the draft storage.
 */
internal suspend fun EditorViewModel.loadBitmapCoroutine(params: VisualEffectParams): Bitmap? {
    // Callers must pass text effect params; any other subtype throws ClassCastException here.
    val effectParams = params as VisualEffectParams.TextEffectParams
    return draftManager.loadBitmap(effectParams.bitmapUri)
}
