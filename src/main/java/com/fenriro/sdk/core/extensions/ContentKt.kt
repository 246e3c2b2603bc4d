/*
 * Looks up a content file descriptor or a resource id by name, logging and returning null instead
 * of throwing when the lookup fails.
 */
package com.fenriro.sdk.core.extensions

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.util.Log
import java.io.FileNotFoundException

fun Context.openFileDescriptorOrNull(uri: Uri): ParcelFileDescriptor? {
    return try {
        contentResolver.openFileDescriptor(uri, "r")
    } catch (e: FileNotFoundException) {
        Log.w("ReadFileDescriptor", e)
        null
    }
}

fun Context.getResourceId(name: String, type: String): Int? {
    var resourceId: Int? = null
    try {
        // getIdentifier returns 0 for an unknown name, which takeIf turns into null.
        resourceId = resources
            .getIdentifier(name, type, packageName)
            .takeIf { it != 0 }
    } catch (_: Resources.NotFoundException) {
        Log.w("Context", "Cannot get resource id by name = $type/$name")
    }
    return resourceId
}
