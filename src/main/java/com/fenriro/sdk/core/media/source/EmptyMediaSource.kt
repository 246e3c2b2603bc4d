/*
 * Models a placeholder media source whose fields all default to empty values, so it can be built
 * with no arguments. It crosses component boundaries through a Parcel.
 */
package com.fenriro.sdk.core.media.source

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class EmptyMediaSource(
    override val sourceUri: Uri = Uri.EMPTY,
    override val displayName: String? = null,
    val albumName: String = ""
) : MediaSource() {

    override fun describeContents(): Int = 0

    override fun toString(): String =
        "Empty(sourceUri=$sourceUri, displayName=$displayName, albumName=$albumName)"

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(sourceUri, flags)
        parcel.writeString(displayName)
        parcel.writeString(albumName)
    }

    companion object CREATOR : Parcelable.Creator<EmptyMediaSource> {
        /**
         * Fields are read back in the same order writeToParcel writes them. A missing Uri or album
         * name makes the non-null assertion throw.
         */
        override fun createFromParcel(parcel: Parcel): EmptyMediaSource = EmptyMediaSource(
            sourceUri = parcel.readParcelable(EmptyMediaSource::class.java.classLoader)!!,
            displayName = parcel.readString(),
            albumName = parcel.readString()!!
        )

        override fun newArray(size: Int): Array<EmptyMediaSource?> = arrayOfNulls(size)
    }

}
