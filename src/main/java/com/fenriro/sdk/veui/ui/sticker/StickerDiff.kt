/*
 * Compares sticker entries for ListAdapter, treating equal entries as the same item and identical
 * instances as unchanged contents.
 */
package com.fenriro.sdk.veui.ui.sticker

import androidx.recyclerview.widget.DiffUtil

internal val diffCallback = object : DiffUtil.ItemCallback<StickerStatus>() {
    override fun areItemsTheSame(oldItem: StickerStatus, newItem: StickerStatus) = oldItem == newItem

    override fun areContentsTheSame(oldItem: StickerStatus, newItem: StickerStatus) = oldItem === newItem
}
