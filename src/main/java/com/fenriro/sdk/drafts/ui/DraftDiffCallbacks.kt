/*
 * Drives list diffing for drafts: item identity comes from the creation timestamp, and content
 * change comes from equality.
 */
package com.fenriro.sdk.drafts.ui

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.core.data.Draft

internal object DraftDiffCallbacks {
    val diffCallback: DiffUtil.ItemCallback<Draft> = object : DiffUtil.ItemCallback<Draft>() {
        override fun areItemsTheSame(oldItem: Draft, newItem: Draft): Boolean {
            // Two drafts created in the same millisecond count as one item.
            return oldItem.creationTimestampMs == newItem.creationTimestampMs
        }

        override fun areContentsTheSame(oldItem: Draft, newItem: Draft): Boolean {
            return oldItem == newItem
        }
    }
}
