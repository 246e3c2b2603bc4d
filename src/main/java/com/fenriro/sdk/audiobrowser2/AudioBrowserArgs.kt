/*
 * Holds the launch arguments for the audio browser and carries them through a Parcel by hand.
 * writeToParcel and createFromParcel must read and write the same fields in the same order, or
 * every later value is misread.
 */
package com.fenriro.sdk.audiobrowser2

import android.os.Parcel
import android.os.Parcelable
import com.fenriro.sdk.core.data.EffectType
import com.fenriro.sdk.core.data.TrackData

data class AudioBrowserArgs(
    val observeActiveAudioTrack: Boolean,
    val lastTrack: TrackData?,
    val trackType: EffectType,
    val minTrackDurationMs: Long
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<AudioBrowserArgs> {
        override fun createFromParcel(parcel: Parcel): AudioBrowserArgs {
            return AudioBrowserArgs(
                observeActiveAudioTrack = parcel.readInt() != 0,
                lastTrack = parcel.readParcelable(AudioBrowserArgs::class.java.classLoader),
                trackType = EffectType.valueOf(parcel.readString()!!),
                minTrackDurationMs = parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<AudioBrowserArgs?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (observeActiveAudioTrack) 1 else 0)
        // lastTrack may be null; writeParcelable and readParcelable handle a null value.
        parcel.writeParcelable(lastTrack, flags)
        parcel.writeString(trackType.name)
        parcel.writeLong(minTrackDurationMs)
    }
}
