/*
 * Picks one of a fixed set of drawables at random and exposes it as an android.resource Uri for
 * use as an image source.
 */
package com.fenriro.sdk.audiobrowser.domain

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import com.fenriro.sdk.audiobrowser.R

/**
 * Providing local resource images for the UI
 */
object ResourceIconProvider {
    /**
     * There are twenty entries, and randomIconUri draws from them uniformly, so the same icon can
     * repeat across calls.
     */
    private val iconResIds: List<Int> = listOf(
        R.drawable.ic_icon1,
        R.drawable.ic_icon2,
        R.drawable.ic_icon3,
        R.drawable.ic_icon4,
        R.drawable.ic_icon5,
        R.drawable.ic_icon6,
        R.drawable.ic_icon7,
        R.drawable.ic_icon8,
        R.drawable.ic_icon9,
        R.drawable.ic_icon10,
        R.drawable.ic_icon11,
        R.drawable.ic_icon12,
        R.drawable.ic_icon13,
        R.drawable.ic_icon14,
        R.drawable.ic_icon15,
        R.drawable.ic_icon16,
        R.drawable.ic_icon17,
        R.drawable.ic_icon18,
        R.drawable.ic_icon19,
        R.drawable.ic_icon20,
    )

    fun randomIconUri(context: Context): Uri = iconResIds.random().let {
        Uri.Builder()
            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .authority(context.resources.getResourcePackageName(it))
            .appendPath(context.resources.getResourceTypeName(it))
            .appendPath(context.resources.getResourceEntryName(it))
            .build()
    }
}
