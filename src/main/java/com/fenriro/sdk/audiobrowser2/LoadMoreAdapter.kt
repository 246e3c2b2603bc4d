/*
 * Shows one load-more footer row whose presence and look follow a LoadMoreState. setLoadState
 * compares the footer's visibility under the old and new state and sends the matching RecyclerView
 * insert, remove or change notice, then stores the state. getItemCount and binding read that
 * stored state. Binding switches between the load button and the throbber, and a tap on the button
 * calls onLoadMore.
 */
package com.fenriro.sdk.audiobrowser2

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.res.IdResources
import com.fenriro.sdk.res.LayoutResources
import com.fenriro.sdk.core.ui.extensions.layoutInflater
import com.fenriro.sdk.core.ui.extensions.setThrottledClickListener
import com.fenriro.sdk.core.ui.widget.ThrobberView
import kotlinx.android.extensions.LayoutContainer

class LoadMoreAdapter(
    private val onLoadMore: () -> Unit,
) : RecyclerView.Adapter<LoadMoreAdapter.ViewHolder>() {
    /**
     * Starts as Idle, so the adapter has no rows until a visible state is set.
     */
    private var loadState: LoadMoreState = LoadMoreState.Idle
    /**
     * True only for Ready and Loading; it decides both the item count and which change notice is
     * sent.
     */
    private val LoadMoreState.isFooterVisible: Boolean
        get() = this is LoadMoreState.Ready
                || this is LoadMoreState.Loading

    fun setLoadState(loadState: LoadMoreState) {
        // The states are plain objects, so this is an identity check; setting the same state again
        // sends no notice.
        if (loadState != this.loadState) {
            val wasVisible = this.loadState.isFooterVisible
            val isVisible = loadState.isFooterVisible
            // The footer is a single item at position 0
            when {
                wasVisible && !isVisible -> notifyItemRemoved(0)
                !wasVisible && isVisible -> notifyItemInserted(0)
                // Ready to Loading or back keeps the row but rebinds it.
                wasVisible && isVisible -> notifyItemChanged(0)
            }
            // getItemCount and onBindViewHolder read this field, so it must hold the new state
            // before the RecyclerView queries them again.
            this.loadState = loadState
        }

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position is ignored because there is at most one row, and it always shows the
        // current state.
        holder.bind(loadState)
    }

    override fun getItemViewType(position: Int): Int {
        return LayoutResources.item_load_more
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = parent.context.layoutInflater
        val view = inflater.inflate(LayoutResources.item_load_more, parent, false)
        // The callback is attached once, when the holder is created, so rebinding never adds
        // listeners.
        return ViewHolder(view, onLoadMore)
    }

    override fun getItemCount(): Int {
        // For example, Ready or Loading gives 1 and Idle gives 0.
        return if (loadState.isFooterVisible) 1 else 0
    }

    class ViewHolder(
        override val containerView: View,
        onLoadMore: () -> Unit
    ) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        init {
            containerView.findViewById<TextView>(IdResources.loadMore).setThrottledClickListener { onLoadMore() }
        }

        /**
         * Each branch sets both views, so a recycled holder never keeps the previous state's
         * visibility.
         */
        fun bind(item: LoadMoreState) {
            when (item) {
                LoadMoreState.Loading -> {
                    containerView.findViewById<TextView>(IdResources.loadMore).visibility = View.GONE
                    containerView.findViewById<ThrobberView>(IdResources.progressBar).visibility = View.VISIBLE
                }

                is LoadMoreState.Ready -> {
                    containerView.findViewById<TextView>(IdResources.loadMore).visibility = View.VISIBLE
                    containerView.findViewById<ThrobberView>(IdResources.progressBar).visibility = View.GONE
                }

                LoadMoreState.Idle -> {
                    containerView.findViewById<TextView>(IdResources.loadMore).visibility = View.GONE
                    containerView.findViewById<ThrobberView>(IdResources.progressBar).visibility = View.GONE
                }
            }
        }
    }
}
