/*
 * Pairs a ScaleType with a crop rectangle in normalized coordinates and parcels both. The
 * rectangle defaults to the full 0..1 area, while default instances come from the Koin container
 * rather than the constructor.
 */
package com.fenriro.sdk.config

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable

data class VideoDrawParams(
    val scaleType: ScaleType,
    val normalizedCropRect: RectF = RectF(0f, 0f, 1f, 1f)
) : Parcelable {

    companion object {
        /**
         * Resolves from the global Koin container, which must be started and hold a
         * VideoDrawParams definition.
         */
        fun create(): VideoDrawParams =
            org.koin.java.KoinJavaComponent.get(VideoDrawParams::class.java)

        @JvmStatic
        fun getDefault(): VideoDrawParams = create()

        @JvmField
        val CREATOR: Parcelable.Creator<VideoDrawParams> = VideoDrawParamsCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) {
        // The creator reads in this order, scale type first and then rect, so both sides must
        // change together.
        dest.writeParcelable(scaleType, flags)
        dest.writeParcelable(normalizedCropRect, flags)
    }

    class VideoDrawParamsCreator : Parcelable.Creator<VideoDrawParams> {
        override fun createFromParcel(source: Parcel): VideoDrawParams =
            VideoDrawParams(
                source.readParcelable(VideoDrawParams::class.java.classLoader)!!,
                source.readParcelable(VideoDrawParams::class.java.classLoader)!!
            )

        override fun newArray(size: Int): Array<VideoDrawParams?> = arrayOfNulls(size)
    }
}
