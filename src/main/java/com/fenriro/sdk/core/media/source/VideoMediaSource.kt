package com.fenriro.sdk.core.media.source

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * Media source created from real media file
 *
 * @property sourceUri file media path
 * @property displayName name of the media file which shows to user
 * @property albumName name of album to which media file belongs
 * @property duration duration of video file
 */
data class VideoMediaSource(
    override val sourceUri: Uri,
    override val displayName: String?,
    val albumName: String,
    val duration: Long
) : MediaSource() {

    override fun describeContents(): Int = 0

    override fun toString(): String =
        "Video(sourceUri=$sourceUri, displayName=$displayName, albumName=$albumName, duration=$duration)"

    /**
     * Keep this order in step with createFromParcel, because parcel values are read positionally
     * with no field names.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(sourceUri, flags)
        parcel.writeString(displayName)
        parcel.writeString(albumName)
        // The duration is written after the strings, so it must also be read last.
        parcel.writeLong(duration)
    }

    companion object CREATOR : Parcelable.Creator<VideoMediaSource> {
        /**
         * The reads mirror writeToParcel one for one; any reordering shifts every later field.
         */
        override fun createFromParcel(parcel: Parcel): VideoMediaSource = VideoMediaSource(
            sourceUri = parcel.readParcelable(VideoMediaSource::class.java.classLoader)!!,
            displayName = parcel.readString(),
            albumName = parcel.readString()!!,
            duration = parcel.readLong()
        )

        override fun newArray(size: Int): Array<VideoMediaSource?> = arrayOfNulls(size)
    }
}
