/*
 * Suspend loaders turn a Bitmap or a Uri into a nullable MediaInfo; clear() is a separate,
 * non-suspending call.
 */
package com.fenriro.sdk.core.media

import android.graphics.Bitmap
import android.net.Uri
import com.fenriro.sdk.core.media2.MediaInfo

interface ImageLoader2 {

    fun clear()

    suspend fun loadFromBitmap(bitmap: Bitmap): MediaInfo?

    suspend fun loadFromUri(uri: Uri): MediaInfo?
}
