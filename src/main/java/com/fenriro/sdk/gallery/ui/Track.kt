package com.fenriro.sdk.gallery.ui

import com.fenriro.sdk.gallery.model.GalleryResource

/**
 * One selected gallery item with its 1-based position in the selection.
 */
data class Track(
    val sourceItem: GalleryResource,
    val position: Int
)
