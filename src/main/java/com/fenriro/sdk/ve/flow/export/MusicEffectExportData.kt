/*
 * Carries one music track's title, track type and source uri inside a Bundle as a Parcelable, and
 * ExportBundleProvider puts an array of them under music. writeToParcel and CREATOR must keep the
 * same field order: title, then the type's enum name, then the uri.
 */
package com.fenriro.sdk.ve.flow.export

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.fenriro.sdk.veui.domain.effects.TrackType

internal data class MusicEffectExportData(
    val title: String,
    val type: TrackType,
    val uri: Uri
) : Parcelable {
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        out.writeString(type.name)
        out.writeParcelable(uri, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MusicEffectExportData> =
            object : Parcelable.Creator<MusicEffectExportData> {
                override fun createFromParcel(parcel: Parcel): MusicEffectExportData {
                    return MusicEffectExportData(
                        title = parcel.readString()!!,
                        type = TrackType.valueOf(parcel.readString()!!),
                        uri = parcel.readParcelable(MusicEffectExportData::class.java.classLoader)!!
                    )
                }

                // Used when reading an array of these from a Parcel, where the slots start out
                // null.
                override fun newArray(size: Int): Array<MusicEffectExportData?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
