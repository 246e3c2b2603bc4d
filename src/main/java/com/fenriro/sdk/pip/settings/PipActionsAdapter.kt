/*
 * Shows AlertItem actions as TitledImageView rows inflated from item_pip_action and passes taps to
 * onActionClicked. Lists are diffed with PipActionDiff. Each holder attaches its click listener
 * once, at creation. The listener reads the item from the view tag, and bind overwrites that tag
 * on every rebind, so a recycled view reports the item it currently shows.
 */
package com.fenriro.sdk.pip.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.ui.BaseViewHolder
import com.fenriro.sdk.core.ui.extensions.setThrottledClickListener
import com.fenriro.sdk.core.ui.widget.TitledImageView
import com.fenriro.sdk.pip.R
import com.fenriro.sdk.camera.domain.AlertItem

internal class PipActionsAdapter(
    private val onActionClicked: (AlertItem) -> Unit
) : ListAdapter<AlertItem, BaseViewHolder<AlertItem>>(PipActionDiff.diffCallback) {

    init {
        setHasStableIds(true)
    }

    /**
     * Equal items get the same id, which matches how PipActionDiff matches items.
     */
    override fun getItemId(position: Int): Long = getItem(position).hashCode().toLong()

    override fun onBindViewHolder(holder: BaseViewHolder<AlertItem>, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<AlertItem> {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_pip_action,
            parent,
            false
        )

        return ActionViewHolder(view)
    }

    private inner class ActionViewHolder(view: View) : BaseViewHolder<AlertItem>(view) {

        /**
         * The cast means the root of item_pip_action must be a TitledImageView, or creating a
         * holder throws.
         */
        private val actionView = view as TitledImageView

        init {
            actionView.setThrottledClickListener {
                // Before the first bind the tag is not an AlertItem, so a click at that point does
                // nothing.
                val actionItem = it.tag as? AlertItem ?: return@setThrottledClickListener
                onActionClicked(actionItem)
            }
        }

        override fun bind(data: AlertItem) {
            actionView.setImageResource(data.iconRes)
            actionView.setDescription(actionView.context.getString(data.titleRes))
            actionView.tag = data
        }
    }
}
