/*
 * Reports whether sourceUri can be opened for reading, logging and returning false on any failure.
 */
package com.fenriro.sdk.core.media2

import android.content.Context
import android.util.Log

fun MediaInfo.isMediaAvailable(context: Context): Boolean {
    return try {
        // The empty block only opens and closes the stream.
        context.contentResolver.openInputStream(sourceUri).use {
        }
        true
    } catch (e: Exception) {
        Log.w("VideoDetails", "Uri is not available: $sourceUri")
        false
    }
}
