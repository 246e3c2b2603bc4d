/*
 * Draft describes a saved work item: its name, creation time, preview image with rotation, storage
 * directory and an optional parent draft, all of which can be sent through a Parcel. writeToParcel
 * and each CREATOR handle the fields in one fixed order, so a change on one side must be matched
 * on the other.
 */
package com.fenriro.sdk.core.data

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.fenriro.sdk.core.Rotation
import java.io.File

data class Draft(
    val name: String,
    val creationTimestampMs: Long,
    val preview: Preview,
    val dir: File,
    val parent: Draft?
) : Parcelable {
    /**
     * Compares only creation times, so drafts with different names or directories can still match.
     */
    fun hasSameTimestamp(other: Draft): Boolean {
        return creationTimestampMs == other.creationTimestampMs
    }

    data class Preview(val uri: Uri, val rotation: Rotation) : Parcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(uri, flags)
            // Rotation is stored by its enum constant name, so Rotation.valueOf fails on read if
            // that name no longer exists.
            dest.writeString(rotation.name)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            val EMPTY = Preview(uri = Uri.EMPTY, rotation = Rotation.ROTATION_0)

            @JvmField
            val CREATOR = object : Parcelable.Creator<Preview> {
                override fun createFromParcel(source: Parcel) = Preview(
                    uri = source.readParcelable(Preview::class.java.classLoader)!!,
                    rotation = Rotation.valueOf(source.readString()!!)
                )

                override fun newArray(size: Int) = arrayOfNulls<Preview>(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeLong(creationTimestampMs)
        // Preview is written inline with no type marker, so the reader must call Preview.CREATOR
        // directly rather than readParcelable.
        preview.writeToParcel(dest, flags)
        dest.writeSerializable(dir)
        // A 0 or 1 flag tells the reader whether a nested parent follows; a chain of parents is
        // written recursively, with the deepest ancestor last.
        if (parent == null)
            dest.writeInt(0)
        else {
            dest.writeInt(1)
            parent.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Draft> = object : Parcelable.Creator<Draft> {
            override fun createFromParcel(source: Parcel): Draft = Draft(
                name = source.readString()!!,
                creationTimestampMs = source.readLong(),
                preview = Preview.CREATOR.createFromParcel(source),
                dir = source.readSerializable() as File,
                parent = if (source.readInt() == 0) null else createFromParcel(source)
            )

            override fun newArray(size: Int) = arrayOfNulls<Draft>(size)
        }
    }
}
