/*
 * Supplies the DiffUtil callback for checkable layout groups. It matches and compares entries only
 * by equality of the whole CheckableData wrapper, not by its AlertGroup alone.
 */
package com.fenriro.sdk.pip.settings

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.camera.domain.AlertGroup

internal object PipLayoutDiff {
    val diffCallback = object : DiffUtil.ItemCallback<CheckableData<AlertGroup>>() {
        override fun areItemsTheSame(oldItem: CheckableData<AlertGroup>, newItem: CheckableData<AlertGroup>) = oldItem == newItem

        override fun areContentsTheSame(oldItem: CheckableData<AlertGroup>, newItem: CheckableData<AlertGroup>) = oldItem == newItem
    }
}
