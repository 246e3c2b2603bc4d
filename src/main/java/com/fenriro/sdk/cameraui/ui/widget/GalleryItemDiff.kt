package com.fenriro.sdk.cameraui.ui.widget

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.camera.domain.CheckableSimpleGalleryResource

object GalleryItemDiff {
    val diffCallback = object : DiffUtil.ItemCallback<CheckableSimpleGalleryResource>() {
        override fun areItemsTheSame(
            oldItem: CheckableSimpleGalleryResource,
            newItem: CheckableSimpleGalleryResource
        ): Boolean {
            // Only fully equal items count as the same item. Any field change, including
            // isChecked, is seen as a different item.
            return oldItem == newItem
        }

        override fun areContentsTheSame(
            oldItem: CheckableSimpleGalleryResource,
            newItem: CheckableSimpleGalleryResource
        ): Boolean {
            // Contents compare only the display name.
            return oldItem.data.displayName == newItem.data.displayName
        }

    }
}
