package com.fenriro.sdk.export

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * @param sourceUri Uri of the resulted (exported from editor) video
 * @param width The video's width
 * @param height The video's height
 * @param soundTrackUri Uri of the video's sound track
 * @param interactivePreviewUri Uri of the interactive preview
 * @param durationMs The video's duration in milliseconds
 */
data class ExportedVideo(
    var sourceUri: Uri,
    val width: Int,
    val height: Int,
    val soundTrackUri: Uri,
    val interactivePreviewUri: Uri,
    val durationMs: Long
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(sourceUri, flags)
        out.writeInt(width)
        out.writeInt(height)
        out.writeParcelable(soundTrackUri, flags)
        out.writeParcelable(interactivePreviewUri, flags)
        out.writeLong(durationMs)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the static CREATOR field by name, so this companion must keep that name.
     */
    companion object CREATOR : Parcelable.Creator<ExportedVideo> {
        override fun createFromParcel(parcel: Parcel): ExportedVideo {
            // Reads fields in the order writeToParcel writes them, so both must change together or
            // later fields are misread. Each !! throws if a stored Uri reads back as null.
            return ExportedVideo(
                parcel.readParcelable<Uri>(ExportedVideo::class.java.classLoader)!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readParcelable<Uri>(ExportedVideo::class.java.classLoader)!!,
                parcel.readParcelable<Uri>(ExportedVideo::class.java.classLoader)!!,
                parcel.readLong(),
            )
        }

        override fun newArray(size: Int): Array<ExportedVideo?> {
            return arrayOfNulls(size)
        }
    }
}
