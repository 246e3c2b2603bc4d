/*
 * Describes one sticker by an id, two URLs and a title, with equality and hashing over all four
 * strings so instances can be deduplicated or used as keys; every property is read-only after
 * construction.
 */
package com.fenriro.sdk.editor.model

class StickerParams(
    id: String,
    previewUrl: String,
    originalUrl: String,
    title: String
) {
    val id: String = id
    val previewUrl: String = previewUrl
    val originalUrl: String = originalUrl
    val title: String = title

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is StickerParams) return false

        if (id != o.id) return false
        if (previewUrl != o.previewUrl) return false
        if (originalUrl != o.originalUrl) return false
        if (title != o.title) return false

        return true
    }

    /**
     * Folds the four string hashes with factor 31 in the order equals checks them; Int overflow
     * simply wraps.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + previewUrl.hashCode()
        result = 31 * result + originalUrl.hashCode()
        result = 31 * result + title.hashCode()
        return result
    }

    override fun toString(): String {
        // This prints as Sticker(, the same prefix as VisualEffectParams.StickerEffectParams prints, so the two
        // cannot be told apart by prefix in logs.
        return "Sticker(id=$id, previewUrl=$previewUrl, originalUrl=$originalUrl, title=$title)"
    }
}
