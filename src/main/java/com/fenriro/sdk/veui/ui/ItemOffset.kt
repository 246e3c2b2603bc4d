package com.fenriro.sdk.veui.ui

/**
 * The space around one list item, side by side, in pixels.
 */
data class ItemOffset(val left: Int, val top: Int, val right: Int, val bottom: Int)
