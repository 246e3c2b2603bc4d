/*
 * Shows gallery resources as thumbnail rows in a RecyclerView and tracks which of them are
 * selected. The selection arrives as a list of Track entries through updateSelectedItems, which
 * notifies each affected row with payload 1 so its holder redraws only the checked state and
 * serial number. When the diff callback reports a changed validation result, the payload is the
 * new resource, and the holder rebinds only its selection controls. selectionMode decides whether
 * the radio button is shown; it is a plain property, so rows pick up a change on their next bind
 * or when animateSelection is called on their holders.
 */
package com.fenriro.sdk.gallery.ui

import android.view.View
import android.view.ViewGroup
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.DurationFormat
import com.fenriro.sdk.core.data.FileStatus
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.ui.extensions.createTranslationYAnimator
import com.fenriro.sdk.core.ui.extensions.layoutInflater
import com.fenriro.sdk.core.ui.extensions.playTogetherWithCallbacks
import com.fenriro.sdk.core.ui.extensions.setThrottledClickListener
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.model.GalleryResource
import com.fenriro.sdk.gallery.model.ImageGalleryResource
import com.fenriro.sdk.gallery.model.VideoGalleryResource
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_gallery_thumbnail.view.durationLabelView
import kotlinx.android.synthetic.main.item_gallery_thumbnail.view.selectRadioBtn
import kotlinx.android.synthetic.main.item_gallery_thumbnail.view.selectRadioBtnContainer
import kotlinx.android.synthetic.main.item_gallery_thumbnail.view.thumbnailImageView

internal class GalleryAdapter constructor(
    private val imageLoader: ImageLoader,
    private val durationFormatter: DurationFormat,
    private val clickCallback: (GalleryResource?) -> Unit
) :
    ListAdapter<GalleryResource, GalleryAdapter.ItemViewHolder>(GalleryItemDiff.diffCallback) {

    /**
     * Current selection. A row counts as checked when some entry's sourceItem equals its resource,
     * and that entry's position supplies the serial number shown on the row.
     */
    private val selectedItems: MutableList<Track> = mutableListOf()

    var selectionMode = false

    val hasSelectedItems
        get() = selectedItems.isNotEmpty()

    init {
        // Stable ids come from getItemId, so RecyclerView can match holders to items across list
        // updates.
        setHasStableIds(true)
    }

    // payload 1 makes the holder refresh only its checked state
    private fun refreshItemSelection(track: Track) {
        // Rows are found by equality with the tracked source item, not by URI.
        val position = currentList.indexOfFirst { it == track.sourceItem }
        notifyItemChanged(position, 1)
    }

    /**
     * Folds the 128-bit UUID into a Long by XORing its two halves; for example, halves 0x0F and
     * 0xF0 give 0xFF. A null item gets NO_ID.
     */
    override fun getItemId(position: Int): Long =
        getItem(position)?.run { uuid.uuid.let { uuid -> uuid.leastSignificantBits xor uuid.mostSignificantBits } }
            ?: RecyclerView.NO_ID

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        getItem(position)?.also {
            holder.bind(it)
            // Sets the radio button directly, without animation. This runs even for files that are
            // not valid, which bindSelection skips.
            holder.animateSelection(selectionMode, true)
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list, which includes diffs whose payload was null, means a full rebind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            // Payloads other than 1 or a GalleryResource are ignored.
            payloads.forEach { payload ->
                when (payload) {
                    1 -> {
                        holder.refreshCheckedState()
                    }
                    is GalleryResource -> {
                        holder.bindSelection(payload)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = with(parent.context) {
        // attachToRoot is false because RecyclerView adds the view itself.
        ItemViewHolder(
            layoutInflater.inflate(R.layout.item_gallery_thumbnail, parent, false),
            { clickCallback(it) }
        )
    }

    fun updateSelectedItems(selectedItems: List<Track>) {
        // Computed before the list is replaced, so rows leaving the selection can be refreshed
        // too.
        val unselectedItems = this.selectedItems.filter { !selectedItems.contains(it) }
        this.selectedItems.clear()
        this.selectedItems.addAll(selectedItems)
        (unselectedItems + selectedItems).forEach {
            refreshItemSelection(it)
        }
    }

    inner class ItemViewHolder constructor(
        override val containerView: View,
        private val onItemClicked: (GalleryResource?) -> Unit,
    ) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * Set by bind and bindSelection. It is null until the first bind; in that case clicks
         * report null and refreshCheckedState does nothing.
         */
        private var currentItem: GalleryResource? = null
        /**
         * Offset in pixels of the shown radio button, read once per holder.
         */
        private val radioButtonHeight = containerView.context.resources.getDimension(R.dimen.gallery_radio_button_height)

        init {
            containerView.setThrottledClickListener {
                onItemClicked(currentItem)
            }
        }

        private fun animateRadioButtonIn() {
            val radioBtn = containerView.selectRadioBtn
            // Slides from 0 to the shown offset over 250 ms. The button is made visible in the
            // first callback passed.
            val translateYAnimator = radioBtn.createTranslationYAnimator(0f, radioButtonHeight)
            arrayOf(translateYAnimator).playTogetherWithCallbacks(
                250L,
                {
                    radioBtn.isVisible = true
                },
                {},
                0L,
                {}
            )
        }

        private fun animateRadioButtonOut() {
            val radioBtn = containerView.selectRadioBtn
            // Starts from the current offset, so a slide-in that was cut short reverses from
            // wherever it is. The button is hidden in the second callback passed.
            val translateYAnimator = radioBtn.createTranslationYAnimator(radioBtn.translationY, 0f)
            arrayOf(translateYAnimator).playTogetherWithCallbacks(
                250L,
                {},
                {
                    radioBtn.isInvisible = true
                },
                0L,
                {}
            )
        }

        private fun updateSerialNumber(isChecked: Boolean) {
            if (isChecked) {
                // A position of 0 or below, or a missing entry that gives -1, shows an empty
                // label; position 3 shows "3".
                val serialNumber = selectedItems.firstOrNull { it.sourceItem == currentItem }?.position ?: -1
                containerView.selectRadioBtn.serialNumber = if (serialNumber > 0) serialNumber.toString() else ""
            } else {
                containerView.selectRadioBtn.serialNumber = ""
            }
            // Requests a redraw so the new label appears.
            containerView.selectRadioBtn.invalidate()
        }

        fun refreshCheckedState() {
            val currentItem = currentItem ?: return
            // Checked when any selected entry refers to this resource.
            selectedItems.any { it.sourceItem == currentItem }.also { isChecked ->
                containerView.selectRadioBtn.setCheckedAnimated(isChecked)
                updateSerialNumber(isChecked)
            }
        }

        fun bind(item: GalleryResource) {
            currentItem = item
            // Videos show their formatted duration; images hide the label.
            when (item) {
                is ImageGalleryResource -> {
                    containerView.durationLabelView.isVisible = false
                }
                is VideoGalleryResource -> {
                    containerView.durationLabelView.isVisible = true
                    containerView.durationLabelView.text = durationFormatter.format(item.durationMs)
                }
            }
            imageLoader.loadThumbnail(containerView.thumbnailImageView, item.sourceUri)
            // Selection controls are set after the thumbnail load is started, using the same
            // resource.
            bindSelection(item)
        }


        /**
         * The first argument means show rather than animate. With skipAnimation, the button is set
         * at once: visible at radioButtonHeight when showing, or invisible at 0 when hiding.
         * Otherwise it slides to that state.
         */
        fun animateSelection(animate: Boolean, skipAnimation: Boolean) {
            if (skipAnimation) {
                containerView.selectRadioBtn.isInvisible = !animate
                containerView.selectRadioBtn.translationY = if (animate) radioButtonHeight else 0f
            } else if (animate) {
                animateRadioButtonIn()
            } else {
                animateRadioButtonOut()
            }
        }

        fun bindSelection(newItem: GalleryResource) {
            currentItem = newItem
            // Only resources whose validation result is VALID_FILE get selection controls. For the
            // others, the checked state is left untouched.
            containerView.selectRadioBtnContainer.isVisible = newItem.validationResult == FileStatus.VALID_FILE
            if (newItem.validationResult == FileStatus.VALID_FILE) {
                animateSelection(selectionMode, true)
                refreshCheckedState()
            }
        }
    }

}
