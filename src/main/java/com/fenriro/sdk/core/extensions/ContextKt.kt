/*
 * Resolves resources and theme attributes from a Context: it builds an android.resource URI from a
 * resource id, loads a drawable, and reads the resource id that an attribute points to. Missing
 * resources are logged and mapped to Uri.EMPTY or null rather than thrown.
 */
package com.fenriro.sdk.core.extensions

import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log
import android.util.TypedValue
import androidx.annotation.AnyRes
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

fun Context.buildResourceUri(@AnyRes resId: Int): Uri {
    return try {
        Uri.Builder()
            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .authority(resources.getResourcePackageName(resId))
            .appendPath(resources.getResourceTypeName(resId))
            .appendPath(resources.getResourceEntryName(resId))
            .build()
    } catch (e: Resources.NotFoundException) {
        Log.w("buildResourceUri", e)
        Uri.EMPTY
    }
}

fun Context.getDrawableOrNull(@DrawableRes resId: Int): Drawable? {
    return try {
        ContextCompat.getDrawable(this, resId)
    } catch (e: Resources.NotFoundException) {
        Log.w("ContextEx", e)
        null
    }
}

fun Context.resolveAttributeResourceId(@AttrRes attributeResId: Int): Int {
    val typedValue = TypedValue()
    // Passing true follows attribute references through to the final resource.
    theme.resolveAttribute(attributeResId, typedValue, true)
    // if previous call returns `false` then resourceId field from [typedValue] won't be updated
    // and just holds default value "0"
    return typedValue.resourceId
}
