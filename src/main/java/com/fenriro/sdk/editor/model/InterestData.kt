/*
 * Wraps a single interest string as a Parcelable whose parcel holds only that string, written and
 * read in one step.
 */
package com.fenriro.sdk.editor.model

import android.os.Parcel
import android.os.Parcelable

data class InterestData (val interest: String) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InterestData> = InterestDataCreator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(interest)
    }

    internal class InterestDataCreator : Parcelable.Creator<InterestData> {
        override fun createFromParcel(parcel: Parcel) : InterestData {
            // The !! throws if the parcel holds null here; writeToParcel always writes the
            // non-null interest.
            val interest =
                parcel.readString()!!

            return InterestData(
                interest
            )
        }

        override fun newArray(size: Int): Array<InterestData?> {
            return arrayOfNulls(size)
        }
    }

}
