/*
 * Shows a list of video ranges as thumbnails, each with a duration label and a border while
 * checked, and reports taps by adapter position. The ListAdapter diffs submitted lists with
 * CheckableThumbDiff. When only the checked state differs, that diff hands the new item over as a
 * payload, and the payload overload of onBindViewHolder rebinds from it. Ids come from the media
 * id, so views stay tied to the same media across submissions.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.ui.BaseViewHolder
import com.fenriro.sdk.core.ui.extensions.layoutInflater
import com.fenriro.sdk.core.uikit.extensions.setOnClick
import com.fenriro.sdk.core.ui.widget.BorderedImageView
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.resources4.R

class CheckableThumbAdapter internal constructor(
    private val imageLoader: ImageLoader,
    private val durationFormatter: DurationFormatter,
    private val onThumbClicked: (Int) -> Unit
) : ListAdapter<CheckableData<VideoRecordRange>, CheckableThumbAdapter.CheckableThumbViewHolder>(CheckableThumbDiff.DIFF_CALLBACK) {

    init {
        // Stable ids must be turned on before the adapter gets observers, which is why this runs
        // in init.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        // The id depends only on the media id, so a change of range or checked state keeps the
        // same id, in line with how the diff matches items.
        return getItem(position).data.mediaId.hashCode().toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckableThumbViewHolder {
        return CheckableThumbViewHolder(parent.context.layoutInflater.inflate(R.layout.item_checkable_thumb, parent, false))
    }

    override fun onBindViewHolder(holder: CheckableThumbViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onBindViewHolder(holder: CheckableThumbViewHolder, position: Int, payloads: MutableList<Any>) {
        // Several payloads can pile up for one position, and the last one is the newest item. With
        // no CheckableData payload, as on a full rebind, super falls back to the two-argument
        // bind.
        payloads.filterIsInstance(CheckableData::class.java)
            .lastOrNull()
            ?.let {
                // filterIsInstance checks only the raw class, and the diff only emits
                // CheckableData of VideoRecordRange, so the cast holds.
                @Suppress("UNCHECKED_CAST")
                holder.bind(it as CheckableData<VideoRecordRange>)
            }
            ?: super.onBindViewHolder(holder, position, payloads)
    }

    inner class CheckableThumbViewHolder(itemView: View) : BaseViewHolder<CheckableData<VideoRecordRange>>(itemView) {

        override fun bind(data: CheckableData<VideoRecordRange>) {
            val thumbView = itemView.findViewById<BorderedImageView>(R.id.thumbImageView).apply {
                drawBorder = data.checked
            }
            val range = data.data
            itemView.findViewById<TextView>(R.id.thumbDurationView).apply {
                text = durationFormatter.format(range.durationMs)
            }
            imageLoader.loadImage(thumbView, range.sourceUri)
            // View rotation is in degrees, so the range's rotation angle is applied as is, for
            // example 90 for a quarter turn.
            thumbView.rotation = range.rotation.angle.toFloat()
            // The position is read when the tap happens, not at bind time, so moves after binding
            // are honoured. While the holder is being removed it can be RecyclerView.NO_POSITION,
            // and that value is passed on unchanged.
            thumbView.setOnClick { onThumbClicked(bindingAdapterPosition) }
        }
    }
}
