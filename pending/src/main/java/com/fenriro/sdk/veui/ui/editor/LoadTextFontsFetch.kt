package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.k.n.palette.FontItem

/**
 * Suspends until textModels returns; exceptions from getFonts propagate to the caller.
 */
internal suspend fun EditorViewModel.fetchFonts(): List<FontItem> {
        return textModels.getFonts()
    }
