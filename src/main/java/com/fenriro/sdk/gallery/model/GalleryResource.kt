/*
 * Base for gallery media whose identity, equality and hashing all come from a name-based UUID of
 * the source Uri string.
 */
package com.fenriro.sdk.gallery.model

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.data.FileStatus
import java.util.UUID

abstract class GalleryResource {
    abstract val sourceUri: Uri
    abstract val album: String
    abstract val duration: Long
    abstract val validationResult: FileStatus?

    // Identity derived from the source Uri, recomputed on each access
    val uuid: ParcelUuid
        get() = ParcelUuid(UUID.nameUUIDFromBytes(sourceUri.toString().toByteArray(Charsets.UTF_8)))

    /**
     * Resources with equal Uri strings are equal even when album or validation differ.
     */
    override fun equals(other: Any?) = other is GalleryResource && uuid == other.uuid

    override fun hashCode() = uuid.hashCode()
}
