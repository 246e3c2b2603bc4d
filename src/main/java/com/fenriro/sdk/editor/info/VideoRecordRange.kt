/*
 * Describes one video clip: its source, full duration, speed, rotation, draw parameters and the
 * played sub-range from playFromMs to playToMs. It implements MediaInfo so it can be handled as
 * generic media, and Parcelable so it can be passed between components. writeToParcel and
 * VideoRecordRangeCreator must keep the same field order, because the creator reads values
 * positionally.
 */
package com.fenriro.sdk.editor.info

import android.net.Uri
import android.os.Parcel
import android.os.ParcelUuid
import android.os.Parcelable
import com.fenriro.sdk.config.VideoDrawParams
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.media.PickerSource
import com.fenriro.sdk.core.media2.MediaInfo
import java.util.UUID

/**
 * Recorded video range with its playback bounds and draw parameters
 */
data class VideoRecordRange(
    val mediaId: ParcelUuid = ParcelUuid(UUID.randomUUID()),
    override val durationMs: Long,
    override val speed: Float,
    override val sourceUri: Uri,
    override val mimeType: String = "video/mp4",
    override var playFromMs: Long = 0L,
    override var playToMs: Long = durationMs,
    override var rotation: Rotation = Rotation.ROTATION_0,
    val drawParams: VideoDrawParams = VideoDrawParams.getDefault(),
    override val type: PickerSource
) : Parcelable, MediaInfo {

    /**
     * This is the length of the played sub-range; speed is not applied. For example, playFromMs
     * 1000 and playToMs 4000 give 3000.
     */
    val playDuration: Long
        get() = playToMs - playFromMs

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(mediaId, flags)
        dest.writeLong(durationMs)
        dest.writeFloat(speed)
        dest.writeParcelable(sourceUri, flags)
        dest.writeString(mimeType)
        dest.writeLong(playFromMs)
        dest.writeLong(playToMs)
        // Enums are written by name and restored with valueOf. A stored name that matches no
        // constant makes reading throw.
        dest.writeString(rotation.name)
        // drawParams writes itself inline instead of through writeParcelable, so the creator must
        // read it with VideoDrawParams.CREATOR at exactly this position.
        drawParams.writeToParcel(dest, flags)
        dest.writeString(type.name)
    }

    class VideoRecordRangeCreator : Parcelable.Creator<VideoRecordRange> {
        /**
         * mediaId is read back instead of regenerated, so an unparcelled range keeps its identity.
         * Each !! throws if that field was written as null.
         */
        override fun createFromParcel(source: Parcel): VideoRecordRange = VideoRecordRange(
                source.readParcelable(VideoRecordRange::class.java.classLoader)!!,
                source.readLong(),
                source.readFloat(),
                source.readParcelable(VideoRecordRange::class.java.classLoader)!!,
                source.readString()!!,
                source.readLong(),
                source.readLong(),
                Rotation.valueOf(source.readString()!!),
                VideoDrawParams.CREATOR.createFromParcel(source),
                PickerSource.valueOf(source.readString()!!)
        )

        override fun newArray(size: Int): Array<VideoRecordRange?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoRecordRange> = VideoRecordRangeCreator()
    }
}
