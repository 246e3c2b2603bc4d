/*
 * Lists the enabled interaction kinds as square image cells in a RecyclerView and reports a tapped
 * kind to a callback. Each cell is inflated with the side length the caller passes in. Binding
 * sets the cell's icon, resolved through a theme attribute of the kind, and its click handler.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.BaseViewHolder
import com.fenriro.sdk.core.ui.extensions.layoutInflater
import com.fenriro.sdk.resources4.R.layout as LayoutIds
import com.fenriro.sdk.editor.model.InteractionType
import com.fenriro.sdk.editor.model.resolveAttributeResourceId

internal class InteractionsAdapter(
    private val itemSize: Int,
    private val interactionsList: List<InteractionType>,
    private val onItemClickListener: (InteractionType) -> Unit
) : RecyclerView.Adapter<InteractionsAdapter.InteractionViewHolder>() {

    override fun onBindViewHolder(holder: InteractionViewHolder, position: Int) {
        holder.bind(interactionsList[position])
    }

    inner class InteractionViewHolder(
        itemView: View,
    ) : BaseViewHolder<InteractionType>(itemView) {

        /**
         * The cast assumes the root of item_interaction is an AppCompatImageView; any other root
         * type throws ClassCastException on the first bind.
         */
        override fun bind(data: InteractionType) = with(itemView as AppCompatImageView) {
            setImageResource(data.resolveAttributeResourceId(context))
            // The listener is replaced on every bind, so a recycled cell reports the kind it
            // currently shows.
            setOnClickListener { onItemClickListener(data) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InteractionViewHolder {
        val view = parent.context.layoutInflater.inflate(
            LayoutIds.item_interaction, parent, false
        )
        // Items are square cells of the precomputed size
        view.layoutParams = ViewGroup.LayoutParams(itemSize, itemSize)
        return InteractionViewHolder(view)
    }

    override fun getItemCount(): Int = interactionsList.size
}
