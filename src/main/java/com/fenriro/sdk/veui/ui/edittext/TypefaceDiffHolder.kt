/*
 * Uses FontItem equality for both the identity check and the content check, so an entry matched as
 * the same item is never redrawn as changed.
 */
package com.fenriro.sdk.veui.ui.edittext

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.k.n.palette.FontItem

/**
 * Used to calculate difference between typefaces.
 */
internal val typefaceDiffCallback = object : DiffUtil.ItemCallback<FontItem>() {

    override fun areItemsTheSame(oldItem: FontItem, newItem: FontItem): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: FontItem, newItem: FontItem): Boolean {
        return oldItem == newItem
    }
}
