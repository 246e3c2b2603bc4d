package com.fenriro.sdk.veui.ui.trimmer

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.editor.info.VideoRecordRange

object CheckableThumbDiff {

    val DIFF_CALLBACK: DiffUtil.ItemCallback<CheckableData<VideoRecordRange>> = object : DiffUtil.ItemCallback<CheckableData<VideoRecordRange>>() {
        override fun areItemsTheSame(oldItem: CheckableData<VideoRecordRange>, newItem: CheckableData<VideoRecordRange>): Boolean {
            // Items are matched by media id, so a new range of the same media counts as an update,
            // not a remove and insert.
            return oldItem.data.mediaId == newItem.data.mediaId
        }

        override fun areContentsTheSame(oldItem: CheckableData<VideoRecordRange>, newItem: CheckableData<VideoRecordRange>): Boolean {
            // Full equality, so a change to any field causes a rebind.
            return oldItem == newItem
        }

        // Only a change of the checked state is delivered as a payload
        override fun getChangePayload(oldItem: CheckableData<VideoRecordRange>, newItem: CheckableData<VideoRecordRange>): Any? {
            // Null makes the adapter do a full bind for changes other than the checked state.
            return if (oldItem.checked == newItem.checked) null else newItem
        }
    }
}
