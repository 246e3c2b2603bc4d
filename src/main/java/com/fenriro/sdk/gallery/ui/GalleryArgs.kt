/*
 * Carries the trimmer mode, multi-choice flag and gallery media type as a Parcelable that is
 * written and read by hand. Equality, hash and text form all cover the same three fields,
 * including the private flag.
 */
package com.fenriro.sdk.gallery.ui

import android.os.Parcel
import android.os.Parcelable
import com.fenriro.sdk.core.media.TrimmerMode

/**
 * Arguments pack to define how the gallery works
 * @param supportsMultiChoice allows choosing multiple items. default is true
 */
class GalleryArgs(
    val mode: TrimmerMode,
    private val supportsMultiChoice: Boolean = true,
    val galleryMediaType: GalleryMode = GalleryMode.EMPTY
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeString(mode.name)
        // The Boolean is stored as 1 or 0 because it is written as an int.
        writeInt(if (supportsMultiChoice) 1 else 0)
        writeString(galleryMediaType.name)
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is GalleryArgs -> false
        mode != other.mode -> false
        supportsMultiChoice != other.supportsMultiChoice -> false
        galleryMediaType != other.galleryMediaType -> false
        else -> true
    }

    override fun hashCode(): Int {
        var result = mode.hashCode()
        // Uses the common 31 multiplier; at this step true adds 1 and false adds 0.
        result = 31 * result + if (supportsMultiChoice) 1 else 0
        result = 31 * result + galleryMediaType.hashCode()
        return result
    }

    override fun toString(): String {
        return "GalleryArgs(mode=$mode, supportsMultiChoice=$supportsMultiChoice, galleryMediaType=$galleryMediaType)"
    }

    companion object CREATOR : Parcelable.Creator<GalleryArgs> {

        override fun createFromParcel(parcel: Parcel): GalleryArgs = parcel.run {
            // Reads in the same order that writeToParcel writes, so the two must change together.
            // An enum name with no matching constant makes valueOf throw, and a null string fails
            // the !! check.
            GalleryArgs(
                TrimmerMode.valueOf(readString()!!),
                readInt() != 0,
                GalleryMode.valueOf(readString()!!)
            )
        }

        override fun newArray(size: Int): Array<GalleryArgs?> = arrayOfNulls(size)
    }
}
