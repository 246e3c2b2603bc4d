/*
 * Makes the enum Parcelable by writing its constant name and restoring it by name.
 */
package com.fenriro.sdk.core.media2

import android.os.Parcel
import android.os.Parcelable

enum class MediaType : Parcelable {
    Video, Image;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<MediaType> {
        override fun createFromParcel(parcel: Parcel): MediaType {
            // valueOf throws if the parcel holds a name that is not a constant, so renaming
            // constants breaks parcels written earlier.
            return MediaType.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<MediaType?> {
            return arrayOfNulls(size)
        }
    }
}
