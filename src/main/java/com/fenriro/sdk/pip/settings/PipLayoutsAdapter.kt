/*
 * Shows selectable layout groups inflated from item_pip_layout, each with an image, a label and a
 * border on the checked entry. Taps go to onLayoutClicked with the unwrapped AlertGroup. Lists are
 * diffed with PipLayoutDiff. Each holder attaches its click listener once, in init, to the
 * pipLayoutSettingParent container. The listener finds the group through that container's tag,
 * which bind refreshes whenever the row is rebound.
 */
package com.fenriro.sdk.pip.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.ui.BaseViewHolder
import com.fenriro.sdk.core.ui.extensions.setThrottledClickListener
import com.fenriro.sdk.core.ui.widget.BorderedImageView
import com.fenriro.sdk.pip.R
import com.fenriro.sdk.camera.domain.AlertGroup

internal class PipLayoutsAdapter(
    private val onLayoutClicked: (AlertGroup) -> Unit
) : ListAdapter<CheckableData<AlertGroup>, BaseViewHolder<CheckableData<AlertGroup>>>(PipLayoutDiff.diffCallback) {

    init {
        setHasStableIds(true)
    }

    /**
     * Ids come only from the wrapped group, so a row keeps the same id when only its checked flag
     * changes.
     */
    override fun getItemId(position: Int): Long = getItem(position).data.hashCode().toLong()

    override fun onBindViewHolder(holder: BaseViewHolder<CheckableData<AlertGroup>>, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<CheckableData<AlertGroup>> {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_pip_layout,
            parent,
            false
        )

        return LayoutViewHolder(view)
    }

    private inner class LayoutViewHolder(view: View) : BaseViewHolder<CheckableData<AlertGroup>>(view) {

        init {
            view.findViewById<LinearLayout>(R.id.pipLayoutSettingParent).setThrottledClickListener {
                val checkableFxInfo = it.tag as? AlertGroup ?: return@setThrottledClickListener
                onLayoutClicked(checkableFxInfo)
            }
        }

        override fun bind(data: CheckableData<AlertGroup>) {
            val alertGroup = data.data
            itemView.findViewById<BorderedImageView>(R.id.pipLayoutSettingImage).apply {
                drawBorder = data.checked
                setImageResource(alertGroup.iconRes)
            }
            itemView.findViewById<TextView>(R.id.pipLayoutSettingDescription).setText(alertGroup.labelRes)
            // Stores the unwrapped group, so clicks report the group without its checked state.
            itemView.findViewById<LinearLayout>(R.id.pipLayoutSettingParent).tag = alertGroup
        }
    }
}
