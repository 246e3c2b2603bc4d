package com.fenriro.sdk.gallery.ui

import com.fenriro.sdk.gallery.model.GalleryResource

/**
 * Implemented by gallery screens that keep their own selection and must follow mode changes.
 */
interface GallerySelectionHandler {

    /**
     * It's used to notify this objects to return to initial state.
     * If all selections should be cleared then [toSave] must be null
     */
    fun clearSelections(toSave: List<GalleryResource>? = null)

    /**
     * Add or remove item from selected items.
     */
    fun toggleItem(item: GalleryResource)

    /**
     * Current mode of gallery
     */
    fun setMode(page: PlaybackListener)
}
