/*
 * Models how video is scaled as a parcelable sealed choice: Fill, or CenterInside carrying a
 * BackgroundType. Each case has its own creator. CenterInside nests its background as a
 * parcelable, so parceling a ScaleType also parcels that background.
 */
package com.fenriro.sdk.config

import android.os.Parcel
import android.os.Parcelable

sealed class ScaleType : Parcelable {

    object Fill : ScaleType() {
        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // This marker int is read back and dropped when unparceling, which keeps reads and
            // writes aligned.
            parcel.writeInt(1)
        }
        class FillCreator : Parcelable.Creator<Fill> {
            override fun createFromParcel(parcel: Parcel): Fill {
                parcel.readInt()
                return Fill
            }
            override fun newArray(size: Int): Array<Fill?> = arrayOfNulls(size)
        }
        @JvmField
        val CREATOR: Parcelable.Creator<Fill> = FillCreator()
    }

    data class CenterInside(val backgroundType: BackgroundType) : ScaleType() {

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(backgroundType, flags)
        }

        class CenterInsideCreator : Parcelable.Creator<CenterInside> {
            override fun createFromParcel(parcel: Parcel): CenterInside {
                // The nested BackgroundType's class name in the parcel selects its creator, and a
                // null entry throws here.
                return CenterInside(parcel.readParcelable(CenterInside::class.java.classLoader)!!)
            }

            override fun newArray(size: Int): Array<CenterInside?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<CenterInside> = CenterInsideCreator()
        }
    }

}
