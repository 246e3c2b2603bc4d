/*
 * Models export states as a sealed hierarchy. Idle and Started carry no data, and Progress carries
 * a preview Uri. Success and Error can also travel in a Parcel. Success writes its video count
 * first, then each video, then preview, metaUri and the Bundle. Error writes only its enum name.
 */
package com.fenriro.sdk.export

import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

sealed class ExportResult2 {
    object Idle: ExportResult2()
    object Started: ExportResult2()
    data class Progress(val preview: Uri): ExportResult2()
    data class Success(
        val videoList: List<ExportedVideo>,
        val preview: Uri,
        val metaUri: Uri,
        val additionalExportData: Bundle,
    ): ExportResult2(), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(videoList.size)
            // Each ExportedVideo writes its fields inline, without a class name, so
            // createFromParcel must rebuild them through ExportedVideo.CREATOR.
            videoList.forEach { it.writeToParcel(parcel, flags) }
            parcel.writeParcelable(preview, flags)
            parcel.writeParcelable(metaUri, flags)
            parcel.writeBundle(additionalExportData)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Covers the readParcelable(ClassLoader) overload, which newer Android API levels
         * deprecate.
         */
        @Suppress("DEPRECATION")
        companion object CREATOR : Parcelable.Creator<Success> {
            override fun createFromParcel(parcel: Parcel): Success {
                // Reads must follow the write order exactly: count, videos, preview, metaUri, then
                // the Bundle. Any mismatch misaligns every later field.
                val videoListSize = parcel.readInt()
                val videoList = ArrayList<ExportedVideo>(videoListSize)
                (0 until videoListSize).forEach { _ ->
                    videoList.add(ExportedVideo.CREATOR.createFromParcel(parcel))
                }
                return Success(
                    videoList = videoList,
                    preview = parcel.readParcelable(Success::class.java.classLoader)!!,
                    metaUri = parcel.readParcelable(Success::class.java.classLoader)!!,
                    additionalExportData = parcel.readBundle(Success::class.java.classLoader)!!
                )
            }

            override fun newArray(size: Int): Array<Success?> {
                return arrayOfNulls(size)
            }
        }
    }
    data class Error(val type: ExportError): ExportResult2(), Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Sent by name and restored with ExportError.valueOf. valueOf throws
            // IllegalArgumentException for a name that matches no constant.
            parcel.writeString(type.name)
        }

        companion object CREATOR : Parcelable.Creator<Error> {
            override fun createFromParcel(parcel: Parcel): Error {
                return Error(type = ExportError.valueOf(parcel.readString()!!))
            }

            override fun newArray(size: Int): Array<Error?> {
                return arrayOfNulls(size)
            }
        }
    }
}
