/*
 * Decides for DiffUtil how ChosenItem lists change between submissions to the adapter.
 */
package com.fenriro.sdk.audiobrowser2

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.audiobrowser.ChosenItem

val diffCallback: DiffUtil.ItemCallback<ChosenItem> = object : DiffUtil.ItemCallback<ChosenItem>() {
    override fun areItemsTheSame(oldItem: ChosenItem, newItem: ChosenItem): Boolean {
        // Items count as the same entry only when they are fully equal.
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: ChosenItem, newItem: ChosenItem): Boolean {
        // Contents match when two items of the same kind share an id; items of different kinds
        // never match.
        if (oldItem is ChosenItem.Category && newItem is ChosenItem.Category) {
            return oldItem.trackCategory.id == newItem.trackCategory.id
        } else if (oldItem is ChosenItem.Track && newItem is ChosenItem.Track) {
            return oldItem.durationTrackData.id == newItem.durationTrackData.id
        }
        return false
    }
}
