package com.fenriro.sdk.ar.handler

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * Config for passing parameters of the video and PIP settings
 * to set video resource for pip mode.
 */
data class PipConfig(val video: Uri, val openPipSettings: Boolean) : Parcelable {

    override fun describeContents() = 0

    /**
     * The write order must match createFromParcel: the URI first, then the flag as an int.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(video, flags)
        out.writeInt(if (openPipSettings) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<PipConfig> {

        /**
         * The read fails with a NullPointerException if the parcel holds no URI.
         */
        override fun createFromParcel(parcel: Parcel) = PipConfig(
                video = parcel.readParcelable(PipConfig::class.java.classLoader)!!,
                openPipSettings = parcel.readInt() != 0
        )

        override fun newArray(size: Int) = arrayOfNulls<PipConfig>(size)
    }
}
