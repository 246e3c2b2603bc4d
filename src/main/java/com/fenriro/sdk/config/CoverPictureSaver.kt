/*
 * Stores a cover bitmap as a lossless PNG under one fixed file name, replacing any earlier cover,
 * and returns its Uri or null.
 */
package com.fenriro.sdk.config

import android.graphics.Bitmap
import android.net.Uri

class CoverPictureSaver(private val objectToFileManager: ObjectToFileManager) {

    fun saveCoverPicture(bitmap: Bitmap): Uri? {
        return objectToFileManager.saveBitmap(
            COVER_PICTURE_BITMAP,
            bitmap,
            Bitmap.CompressFormat.PNG,
            100,
            false
        )
    }

    private companion object {
        private const val COVER_PICTURE_BITMAP = "cover_picture_bitmap"
    }
}
