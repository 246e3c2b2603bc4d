package com.fenriro.sdk.veui.ui.trimmer

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.veui.data.aspect.AspectSettings

internal object AspectSettingsDiffCallback {

    /**
     * Identity is full equality, so a change of checked counts as a different item. Items
     * treated as the same always have equal contents.
     */
    private val callback = object : DiffUtil.ItemCallback<CheckableData<AspectSettings>>() {
        override fun areItemsTheSame(
            oldItem: CheckableData<AspectSettings>,
            newItem: CheckableData<AspectSettings>
        ): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(
            oldItem: CheckableData<AspectSettings>,
            newItem: CheckableData<AspectSettings>
        ): Boolean {
            return oldItem == newItem
        }
    }

    fun getCallback() = callback
}
