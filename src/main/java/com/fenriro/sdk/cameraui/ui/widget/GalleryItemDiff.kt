package com.fenriro.sdk.cameraui.ui.widget

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.camera.domain.CheckableSimpleGalleryResource

object GalleryItemDiff {
    val diffCallback = object : DiffUtil.ItemCallback<CheckableSimpleGalleryResource>() {
        override fun areItemsTheSame(
            oldItem: CheckableSimpleGalleryResource,
            newItem: CheckableSimpleGalleryResource
        ): Boolean {
            // Items wrapping the same resource count as the same item, whatever their
            // isChecked state.
            return oldItem.data == newItem.data
        }

        override fun areContentsTheSame(
            oldItem: CheckableSimpleGalleryResource,
            newItem: CheckableSimpleGalleryResource
        ): Boolean {
            // Contents compare every field, including isChecked.
            return oldItem == newItem
        }

    }
}
