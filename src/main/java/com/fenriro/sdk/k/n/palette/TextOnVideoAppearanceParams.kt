/*
 * Holds one text overlay's appearance settings as an immutable value that can travel in a Bundle
 * or Intent through Parcelable. Equality, hashing and toString cover every constructor field, so
 * instances behave like a data class.
 */
package com.fenriro.sdk.k.n.palette

import android.os.Parcel
import android.os.Parcelable

class TextOnVideoAppearanceParams(
    val text: String,
    val alignmentType: Int,
    val foregroundColorRes: Int,
    val backgroundColorRes: Int,
    val typefaceIndex: Int,
    val isTextFillBackground: Boolean
) : Parcelable {

    /**
     * Zero, because the parcel holds no file descriptors or other special objects.
     */
    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextOnVideoAppearanceParams) return false

        if (text != other.text) return false
        if (alignmentType != other.alignmentType) return false
        if (foregroundColorRes != other.foregroundColorRes) return false
        if (backgroundColorRes != other.backgroundColorRes) return false
        if (typefaceIndex != other.typefaceIndex) return false
        if (isTextFillBackground != other.isTextFillBackground) return false

        return true
    }

    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + alignmentType
        result = 31 * result + foregroundColorRes
        result = 31 * result + backgroundColorRes
        result = 31 * result + typefaceIndex
        // The flag adds 1 or 0, matching how equals compares it, so equal objects always hash
        // equally.
        result = 31 * result + if (isTextFillBackground) 1 else 0
        return result
    }

    override fun toString(): String {
        return "TextOnVideoAppearanceParams(text=$text, alignmentType=$alignmentType, foregroundColorRes=$foregroundColorRes, backgroundColorRes=$backgroundColorRes, typefaceIndex=$typefaceIndex, isTextFillBackground=$isTextFillBackground)"
    }

    /**
     * This field order is the contract with createFromParcel; reordering either side swaps values
     * silently.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeInt(alignmentType)
        parcel.writeInt(foregroundColorRes)
        parcel.writeInt(backgroundColorRes)
        parcel.writeInt(typefaceIndex)
        parcel.writeInt(if (isTextFillBackground) 1 else 0)
    }

    /**
     * Named CREATOR so the companion is exposed as the static CREATOR field that Android's
     * Parcelable mechanism looks up.
     */
    companion object CREATOR : Parcelable.Creator<TextOnVideoAppearanceParams> {
        /**
         * Reads in write order; the !! throws if the parcel holds a null string, and any nonzero
         * int restores the flag as true.
         */
        override fun createFromParcel(parcel: Parcel) = TextOnVideoAppearanceParams(
            parcel.readString()!!, parcel.readInt(), parcel.readInt(),
            parcel.readInt(), parcel.readInt(), parcel.readInt() != 0
        )

        override fun newArray(size: Int) = arrayOfNulls<TextOnVideoAppearanceParams>(size)
    }
}
