/*
 * Compares InterestData items for DiffUtil by equality alone.
 */
package com.fenriro.sdk.veui.ui

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.editor.model.InterestData

object InterestItemCallbacks {

    val DIFF_CALLBACK = object : DiffUtil.ItemCallback<InterestData>() {

        override fun areItemsTheSame(oldItem: InterestData, newItem: InterestData): Boolean {
            // Identity also uses equals, so an edited item is treated as removed and reinserted,
            // not as changed.
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: InterestData, newItem: InterestData): Boolean {
            return oldItem == newItem
        }
    }
}
