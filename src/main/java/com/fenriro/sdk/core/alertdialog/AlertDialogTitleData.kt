/*
 * Holds a dialog title and a drawable resource id, writing both to a Parcel and rebuilding them
 * from one field by field.
 */
package com.fenriro.sdk.core.alertdialog

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes

data class AlertDialogTitleData(
    val title: String,
    @DrawableRes val iconResId: Int
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        out.writeInt(iconResId)
    }

    companion object CREATOR : Parcelable.Creator<AlertDialogTitleData> {
        override fun newArray(size: Int): Array<AlertDialogTitleData?> = arrayOfNulls(size)

        override fun createFromParcel(parcel: Parcel): AlertDialogTitleData {
            // Read in the same order writeToParcel wrote them (string, then int); a null title
            // string throws here.
            val title = parcel.readString()!!
            val iconResId = parcel.readInt()
            return AlertDialogTitleData(title, iconResId)
        }
    }
}
