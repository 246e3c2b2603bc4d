/*
 * Holds a still image's size, MIME type and validation status as a GalleryResource.
 */
package com.fenriro.sdk.gallery.model

import android.net.Uri
import com.fenriro.sdk.core.data.FileStatus

data class ImageGalleryResource(
    override val sourceUri: Uri,
    override var album: String,
    val height: Int,
    val width: Int,
    val mimeType: String,
    override val validationResult: FileStatus?
) : GalleryResource() {
    /**
     * Always 0, since an image has no playback length.
     */
    override val duration: Long
        get() = 0
}
