/*
 * Pairs a list of StickerParams with a Pagination that may be null.
 */
package com.fenriro.sdk.editor.model

data class StickerBundle(val stickers: List<StickerParams>, val pagination: Pagination?)
