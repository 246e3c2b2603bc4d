package com.fenriro.sdk.veui.data

import com.fenriro.sdk.editor.model.StickerBundle
import java.io.File

/**
 * Provides an interface for objects repository.
 */
interface ObjectsRepository {

    /**
     * Writes the item found at [to] into the file [src]; failures arrive as [EditorError].
     */
    suspend fun importFile(src: File, to: String)

    /**
     * Fetches the items for [id]; [itemType] is the position of the page. Failures arrive as
     * [EditorError].
     */
    suspend fun fetchItem(id: String, itemType: Int): StickerBundle
}
