/*
 * Carries two integers, window and time, through Android parcels. writeToParcel and
 * TimeBundleCreator must use the same order: window first, then time.
 */
package com.fenriro.sdk.editor.info

import android.os.Parcel
import android.os.Parcelable

data class TimeBundle(val window: Int, val time: Int) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(window)
        dest.writeInt(time)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TimeBundle> = TimeBundleCreator()
    }

    class TimeBundleCreator : Parcelable.Creator<TimeBundle> {
        override fun createFromParcel(source: Parcel): TimeBundle {
            // Kotlin evaluates arguments left to right, so the first readInt fills window, which
            // matches the write order.
            return TimeBundle(source.readInt(), source.readInt())
        }

        override fun newArray(size: Int): Array<TimeBundle?> {
            return arrayOfNulls(size)
        }
    }
}
