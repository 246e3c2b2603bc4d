/*
 * Supplies the DiffUtil callback for action items, treating two items as the same, and as
 * unchanged, only when they are equal.
 */
package com.fenriro.sdk.pip.settings

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.camera.domain.AlertItem

internal object PipActionDiff {
    val diffCallback = object : DiffUtil.ItemCallback<AlertItem>() {
        override fun areItemsTheSame(oldItem: AlertItem, newItem: AlertItem) = oldItem == newItem

        override fun areContentsTheSame(oldItem: AlertItem, newItem: AlertItem) = oldItem == newItem
    }
}
