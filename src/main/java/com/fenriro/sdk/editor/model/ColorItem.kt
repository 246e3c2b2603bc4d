package com.fenriro.sdk.editor.model

/**
 * A colour effect named by its title.
 */
data class ColorItem(val title: String)
