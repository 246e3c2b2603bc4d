/*
 * Wraps a list of VideoRecordRange so the list can travel as one Parcelable. It is written as a
 * count followed by each range's own parcel data. The creator reads the count back and rebuilds
 * that many ranges in the same order.
 */
package com.fenriro.sdk.editor.info

import android.os.Parcel
import android.os.Parcelable

/**
 * Internal wrapper class to pass the video range list
 */
data class VideoRangeList(
    val data: List<VideoRecordRange>
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The size prefix tells createFromParcel how many ranges follow, so an empty list writes
        // only 0.
        dest.writeInt(data.size)
        data.forEach { it.writeToParcel(dest, flags) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoRangeList> = VideoRangeListCreator()
    }

    class VideoRangeListCreator: Parcelable.Creator<VideoRangeList> {
        override fun createFromParcel(source: Parcel): VideoRangeList {
            val size = source.readInt()
            val ranges = mutableListOf<VideoRecordRange>()
            // Each range consumes exactly the fields it wrote, so the cursor lands on the next
            // range without any separators.
            repeat(size) {
                ranges.add(VideoRecordRange.CREATOR.createFromParcel(source))
            }
            return VideoRangeList(ranges)
        }

        override fun newArray(size: Int): Array<VideoRangeList?> {
            return arrayOfNulls(size)
        }
    }
}
