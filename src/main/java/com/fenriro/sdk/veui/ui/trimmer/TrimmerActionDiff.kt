/*
 * Matches actions by their name resource id. Contents count as the same only for the very same
 * instance, so an equal but newly created action is always rebound.
 */
package com.fenriro.sdk.veui.ui.trimmer

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.editor.model.TrimmerAction

object TrimmerActionDiff {

    val DIFF_CALLBACK: DiffUtil.ItemCallback<TrimmerAction> = object : DiffUtil.ItemCallback<TrimmerAction>() {
        override fun areItemsTheSame(oldItem: TrimmerAction, newItem: TrimmerAction): Boolean {
            return oldItem.nameResId == newItem.nameResId
        }

        override fun areContentsTheSame(oldItem: TrimmerAction, newItem: TrimmerAction): Boolean {
            return oldItem === newItem
        }
    }
}
