/*
 * Sealed parcelable base where each subtype supplies a Uri and an optional name.
 */
package com.fenriro.sdk.core.media.source

import android.net.Uri
import android.os.Parcelable

sealed class MediaSource : Parcelable {
    abstract val sourceUri: Uri
    abstract val displayName: String?
}
