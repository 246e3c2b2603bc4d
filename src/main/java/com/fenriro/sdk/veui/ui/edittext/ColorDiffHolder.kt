/*
 * Lets a list diff treat two color entries as one item only when their resource ids are equal.
 */
package com.fenriro.sdk.veui.ui.edittext

import androidx.recyclerview.widget.DiffUtil

/**
 * Used to calculate difference between text colors.
 */
internal val colorDiffCallback = object : DiffUtil.ItemCallback<Int>() {
    override fun areItemsTheSame(oldItem: Int, newItem: Int): Boolean = oldItem == newItem
    override fun areContentsTheSame(oldItem: Int, newItem: Int): Boolean = oldItem == newItem
}
