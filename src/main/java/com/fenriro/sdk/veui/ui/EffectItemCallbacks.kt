/*
 * Compares Effect2 items for DiffUtil when an effects list is updated.
 */
package com.fenriro.sdk.veui.ui

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.core.effect.Effect2

object EffectItemCallbacks {

    val diffCallback = object : DiffUtil.ItemCallback<Effect2>() {

        override fun areItemsTheSame(oldItem: Effect2, newItem: Effect2): Boolean {
            // Identity is path plus title; when those match but other fields differ, Effect2's
            // equals marks the contents as changed.
            return oldItem.path == newItem.path &&
                    oldItem.title == newItem.title
        }

        override fun areContentsTheSame(oldItem: Effect2, newItem: Effect2): Boolean {
            return oldItem == newItem
        }
    }
}
