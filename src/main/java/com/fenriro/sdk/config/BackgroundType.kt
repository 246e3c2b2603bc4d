/*
 * Models a background as a parcelable sealed choice: None, or Blur with a percent value. Each case
 * has its own creator, and writeParcelable/readParcelable on the parent record the concrete class,
 * so the matching creator reads it back.
 */
package com.fenriro.sdk.config

import android.os.Parcel
import android.os.Parcelable

sealed class BackgroundType : Parcelable {

    object None : BackgroundType() {
        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The marker int keeps the payload non-empty, and createFromParcel must read it back
            // so the parcel position stays in step.
            parcel.writeInt(1)
        }
        class NoneCreator : Parcelable.Creator<None> {
            override fun createFromParcel(parcel: Parcel): None {
                parcel.readInt()
                return None
            }
            override fun newArray(size: Int): Array<None?> = arrayOfNulls(size)
        }
        @JvmField
        val CREATOR: Parcelable.Creator<None> = NoneCreator()
    }

    data class Blur(val percent: Float) : BackgroundType() {

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeFloat(percent)
        }

        class BlurCreator : Parcelable.Creator<Blur> {
            override fun createFromParcel(parcel: Parcel): Blur = Blur(parcel.readFloat())
            override fun newArray(size: Int): Array<Blur?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Blur> = BlurCreator()
        }
    }

}
