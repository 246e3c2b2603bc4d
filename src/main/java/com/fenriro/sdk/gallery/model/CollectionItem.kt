/*
 * Models a gallery collection as one of two variants that share the same thumbnail, title and
 * count fields, so callers tell them apart by variant type alone.
 */
package com.fenriro.sdk.gallery.model

import android.net.Uri

sealed class CollectionItem {
    abstract val thumbnailSourceUri: Uri
    abstract val title: String
    abstract val itemsCount: Int

    data class Parent(
        override val thumbnailSourceUri: Uri,
        override val title: String,
        override val itemsCount: Int
    ) : CollectionItem()

    data class Child(
        override val thumbnailSourceUri: Uri,
        override val title: String,
        override val itemsCount: Int
    ) : CollectionItem()

    companion object {
        /**
         * A single shared Parent instance with Uri.EMPTY as its thumbnail.
         */
        val DEFAULT = Parent(
            Uri.EMPTY, "Test", 10
        )
    }
}
