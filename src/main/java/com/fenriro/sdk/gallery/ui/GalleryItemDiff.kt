/*
 * Supplies the single DiffUtil callback that the gallery adapter uses to compare resources.
 */
package com.fenriro.sdk.gallery.ui

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.gallery.model.GalleryResource

internal object GalleryItemDiff {

    val diffCallback = GalleryItemDiffCallback()

    internal class GalleryItemDiffCallback : DiffUtil.ItemCallback<GalleryResource>() {

        override fun areContentsTheSame(oldItem: GalleryResource, newItem: GalleryResource): Boolean {
            return oldItem.sourceUri == newItem.sourceUri &&
                    oldItem.album == newItem.album &&
                    oldItem.validationResult == newItem.validationResult
        }

        // Identity is the source URI alone.
        override fun areItemsTheSame(oldItem: GalleryResource, newItem: GalleryResource): Boolean =
            oldItem.sourceUri == newItem.sourceUri

        // A changed validation result yields the new resource as payload, which the adapter
        // applies through bindSelection only. Otherwise, the default null payload leads to a full
        // rebind.
        override fun getChangePayload(oldItem: GalleryResource, newItem: GalleryResource): Any? =
            if (oldItem.validationResult == newItem.validationResult) {
                super.getChangePayload(oldItem, newItem)
            } else {
                newItem
            }
    }
}
