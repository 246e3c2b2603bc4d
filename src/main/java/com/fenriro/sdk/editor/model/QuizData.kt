/*
 * Describes one quiz answer: an id, its text and whether it is selected. It is parcelled as a
 * long, a string and an int, in that order.
 */
package com.fenriro.sdk.editor.model

import android.os.Parcel
import android.os.Parcelable

data class QuizData (val id: Long, val text: String, val isSelected: Boolean) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QuizData> = QuizDataCreator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(text)
        // The Boolean is stored as 1 or 0; the creator treats any non-zero value as true.
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    internal class QuizDataCreator : Parcelable.Creator<QuizData> {
        override fun createFromParcel(parcel: Parcel) : QuizData {
            // The values are read positionally in write order: id, text, then the selection flag.
            return QuizData(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<QuizData?> {
            return arrayOfNulls(size)
        }
    }

}
