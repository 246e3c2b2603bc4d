/*
 * Describes loading an image from a Uri into an ImageView or a Bitmap. Options cover target size,
 * fit-center scaling, placeholders, and load or error callbacks.
 */
package com.fenriro.sdk.core.media

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView

interface ImageLoader {

    /**
     * Defaults let callers pass only a view and a Uri: no size, no fit-center, placeholder id 0
     * and enqueueRecreate off.
     */
    fun loadImage(
        view: ImageView,
        uri: Uri,
        width: Int? = null,
        height: Int? = null,
        fitCenter: Boolean = false,
        placeholderId: Int = 0,
        enqueueRecreate: Boolean = false
    )

    fun loadImageSized(
        view: ImageView,
        uri: Uri,
        fitCenter: Boolean,
        width: Int,
        height: Int
    )

    fun loadImageWithCallback(
        view: ImageView,
        uri: Uri,
        onLoaded: (Drawable) -> Unit
    )

    /**
     * The result is nullable, so callers must handle a failed load.
     */
    fun loadBitmap(uri: Uri, allowHardware: Boolean): Bitmap?

    fun loadThumbnail(
        view: ImageView,
        uri: Uri,
        width: Int? = null,
        height: Int? = null,
        fitCenter: Boolean = false,
        onLoaded: (Drawable) -> Unit = {},
        onError: () -> Unit = {},
        imagePlaceholderResId: Int = 0,
    )
}
