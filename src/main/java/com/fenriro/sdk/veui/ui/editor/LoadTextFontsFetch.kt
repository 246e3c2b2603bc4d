package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.k.n.palette.FontItem

/**
 * Reads the fonts from the effects provider; its exceptions propagate to the caller.
 */
internal suspend fun EditorViewModel.fetchFonts(): List<FontItem> {
        return effectsProvider.effects
    }
