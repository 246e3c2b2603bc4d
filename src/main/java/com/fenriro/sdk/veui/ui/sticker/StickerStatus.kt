/*
 * Models each list entry as either a loading placeholder or a loaded sticker, compared by sticker
 * value.
 */
package com.fenriro.sdk.veui.ui.sticker

import com.fenriro.sdk.editor.model.StickerParams

sealed class StickerStatus {
    object Loading : StickerStatus()
    data class Success(val sticker: StickerParams) : StickerStatus()

    override fun equals(other: Any?): Boolean = when (this) {
        is Success -> other is Success && sticker == other.sticker
        is Loading -> other is Loading
    }

    /**
     * Hashes by subclass only, which stays consistent with equals.
     */
    override fun hashCode(): Int = javaClass.hashCode()
}
