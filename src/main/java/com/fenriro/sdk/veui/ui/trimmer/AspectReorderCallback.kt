/*
 * Lets a RecyclerView reorder its items by long-pressing and dragging them sideways. Drag start,
 * drag end and each move go to a ReorderActionListener, which also decides whether dragging is
 * allowed at all.
 */
package com.fenriro.sdk.veui.ui.trimmer

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drag-and-drop callback used to change the order of RecyclerView items.
 */
class AspectReorderCallback(actionCallback: ReorderActionListener) : ItemTouchHelper.Callback() {

    interface ReorderActionListener {

        /**
         * Dragging of an item has started or finished.
         */
        fun onItemDragStateChanged(position: Int, isStarted: Boolean)

        fun onItemMoved(from: Int, to: Int)

        fun isReorderEnabled(): Boolean
    }

    private val itemReorderListener = actionCallback

    /**
     * Any non-idle state with a holder counts as a drag start; swiping is turned off, so only
     * drags arrive here.
     */
    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder != null) {
            itemReorderListener.onItemDragStateChanged(viewHolder.adapterPosition, true)
        }
        super.onSelectedChanged(viewHolder, actionState)
    }


    /**
     * Called when the interaction ends, and reports the end for the same holder.
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        itemReorderListener.onItemDragStateChanged(viewHolder.adapterPosition, false)
        super.clearView(recyclerView, viewHolder)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {}

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun onMove(
        recyclerView: RecyclerView,
        source: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Returning false leaves the views in place; a true result means the listener has already
        // been told to move the item between these adapter positions.
        val from = source.adapterPosition
        val to = target.adapterPosition
        // Only items of the same view type can be moved
        if (source.itemViewType != target.itemViewType || from == to) {
            return false
        }
        itemReorderListener.onItemMoved(from, to)
        return true
    }

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // Checked for each gesture: when reordering is off, zero flags block any drag; otherwise
        // only left and right drags are allowed and swiping is never allowed.
        return if (itemReorderListener.isReorderEnabled()) {
            makeMovementFlags(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)
        } else {
            0
        }
    }

    override fun isLongPressDragEnabled(): Boolean = true
}
