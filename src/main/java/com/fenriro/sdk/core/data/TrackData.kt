/*
 * TrackData identifies an audio track by UUID, title and local Uri so it can be passed through a
 * Parcel. createFromParcel reads the id, title and Uri in the same order that writeToParcel writes
 * them.
 */
package com.fenriro.sdk.core.data

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

data class TrackData(
    val id: UUID,
    val title: String,
    val localUri: Uri
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The UUID is written as a Serializable and cast back to UUID on read.
        dest.writeSerializable(id)
        dest.writeString(title)
        dest.writeParcelable(localUri, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TrackData> = object : Parcelable.Creator<TrackData> {
            override fun createFromParcel(source: Parcel) = TrackData(
                id = source.readSerializable() as UUID,
                title = source.readString()!!,
                localUri = source.readParcelable(TrackData::class.java.classLoader)!!
            )

            override fun newArray(size: Int) = arrayOfNulls<TrackData>(size)
        }
    }
}
