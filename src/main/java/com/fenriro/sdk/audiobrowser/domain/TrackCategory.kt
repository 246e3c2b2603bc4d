/*
 * A track category that links to its ancestor through an optional parent, forming a chain.
 * findByType walks that chain upward. Parceling writes the chain recursively, each node followed
 * by a flag saying whether its parent follows.
 */
package com.fenriro.sdk.audiobrowser.domain

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class TrackCategory(
    val id: Int,
    val title: String,
    val type: Type,
    val imageUri: Uri,
    private val parent: TrackCategory?,
) : Parcelable {

    enum class Type {
        CATEGORY,
        GROUPS,
        TRACKS
    }

    /**
     * Returns this node if its type matches, otherwise asks the ancestors, giving null when no
     * node up to the root matches.
     */
    fun findByType(type: Type): TrackCategory? =
        if (this.type == type) {
            this
        } else {
            parent?.findByType(type)
        }

    fun isGrouping() = type != Type.TRACKS

    fun hasParent(): Boolean = parent != null

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(title)
        out.writeString(type.name)
        out.writeParcelable(imageUri, flags)
        // The 0 or 1 marker is read back by createFromParcel, which recurses only on 1, so a chain
        // of any depth round-trips.
        if (parent == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            parent.writeToParcel(out, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<TrackCategory> {
        /**
         * Reads the fields in exactly the order writeToParcel wrote them; any change to one order
         * must be made to the other.
         */
        override fun createFromParcel(parcel: Parcel): TrackCategory = TrackCategory(
            id = parcel.readInt(),
            title = parcel.readString()!!,
            type = Type.valueOf(parcel.readString()!!),
            imageUri = parcel.readParcelable<Uri>(TrackCategory::class.java.classLoader)!!,
            parent = if (parcel.readInt() == 0) null else TrackCategory.createFromParcel(parcel)
        )

        override fun newArray(size: Int): Array<TrackCategory?> = arrayOfNulls(size)
    }
}
