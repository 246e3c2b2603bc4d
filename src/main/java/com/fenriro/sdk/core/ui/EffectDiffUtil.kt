/*
 * DiffUtil callback for CheckableArEffect lists: an item is the same effect when both name and id
 * match, and unchanged only when the whole item is equal.
 */
package com.fenriro.sdk.core.ui

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.core.effect.CheckableArEffect

val diffCallback = object : DiffUtil.ItemCallback<CheckableArEffect>() {

    override fun areContentsTheSame(oldItem: CheckableArEffect, newItem: CheckableArEffect) =
        oldItem == newItem

    override fun areItemsTheSame(oldItem: CheckableArEffect, newItem: CheckableArEffect) =
        oldItem.arEffect.name == newItem.arEffect.name
                && oldItem.arEffect.id == newItem.arEffect.id
}
