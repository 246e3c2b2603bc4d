/*
 * Describes a picture item by Uri, optional display name and required album name, and serializes
 * it to a Parcel that the CREATOR reads back.
 */
package com.fenriro.sdk.core.media.source

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class PictureMediaSource(
    override val sourceUri: Uri,
    override val displayName: String?,
    val albumName: String
) : MediaSource() {

    override fun describeContents(): Int = 0

    override fun toString(): String =
        "Picture(sourceUri=$sourceUri, displayName=$displayName, albumName=$albumName)"

    /**
     * The write order (Uri, name, album) must match the read order in createFromParcel, because
     * Parcel fields are positional.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(sourceUri, flags)
        parcel.writeString(displayName)
        parcel.writeString(albumName)
    }

    companion object CREATOR : Parcelable.Creator<PictureMediaSource> {
        /**
         * A null Uri or album name read from the parcel throws here through the non-null
         * assertion.
         */
        override fun createFromParcel(parcel: Parcel): PictureMediaSource = PictureMediaSource(
            sourceUri = parcel.readParcelable(PictureMediaSource::class.java.classLoader)!!,
            displayName = parcel.readString(),
            albumName = parcel.readString()!!
        )

        override fun newArray(size: Int): Array<PictureMediaSource?> = arrayOfNulls(size)
    }
}
