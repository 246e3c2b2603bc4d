/*
 * Helpers that map drawable names to resource ids and ids to android.resource Uris.
 */
package com.fenriro.sdk.effects.util

import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.util.Log

fun Context.getResourceUri(
    resId: Int
): Uri = with(resources) {
    Uri.parse(
        "${ContentResolver.SCHEME_ANDROID_RESOURCE}" +
                "://${getResourcePackageName(resId)}" +
                "/${getResourceTypeName(resId)}" +
                "/${getResourceEntryName(resId)}"
    )
}


fun Context.getDrawableResId(name: String): Int? {
    return try {
        // getIdentifier returns 0 when nothing matches, and takeIf turns that into null.
        resources
            .getIdentifier(name, "drawable", packageName)
            .takeIf { it != 0 }
    } catch (e: Resources.NotFoundException) {
        Log.w("Context", "Cannot get drawable resource id by name = $name")
        null
    }
}
