/*
 * Supplies the DiffUtil item callback that AlbumsAdapter passes to ListAdapter, so that each
 * submitted album list is compared with the previous one.
 */
package com.fenriro.sdk.gallery.pager.albums

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.gallery.model.CollectionItem

val callback = object : DiffUtil.ItemCallback<CollectionItem>() {
    override fun areItemsTheSame(oldItem: CollectionItem, newItem: CollectionItem): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: CollectionItem, newItem: CollectionItem): Boolean {
        // Identity check: an equal item that is a new instance counts as changed, so its row is
        // bound again.
        return oldItem === newItem
    }
}
