/*
 * Holds an element's position, size, scale and rotation as six floats, with Parcelable support.
 * writeToParcel writes them in a fixed order, and the creator reads them back in the same order.
 */
package com.fenriro.sdk.editor.model

import android.os.Parcel
import android.os.Parcelable

data class ObjectEffectCoordinatesParams(
    val x: Float = 0f,
    val y: Float = 0f,
    val width: Float = 0f,
    val height: Float = 0f,
    val scale: Float = 0f,
    val rotation: Float = 0f
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObjectEffectCoordinatesParams> =
            ObjectEffectCoordinatesCreator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order must stay x, y, width, height, scale, rotation, because the creator
        // reads in exactly this order.
        parcel.apply {
            writeFloat(x)
            writeFloat(y)
            writeFloat(width)
            writeFloat(height)
            writeFloat(scale)
            writeFloat(rotation)
        }
    }

    internal class ObjectEffectCoordinatesCreator : Parcelable.Creator<ObjectEffectCoordinatesParams> {
        override fun createFromParcel(parcel: Parcel): ObjectEffectCoordinatesParams {
            // The named arguments only label the values; the readFloat calls still run top to
            // bottom, so their order is what must match the writes.
            return ObjectEffectCoordinatesParams(
                x = parcel.readFloat(),
                y = parcel.readFloat(),
                width = parcel.readFloat(),
                height = parcel.readFloat(),
                scale = parcel.readFloat(),
                rotation = parcel.readFloat()
            )
        }

        override fun newArray(size: Int): Array<ObjectEffectCoordinatesParams?> {
            return arrayOfNulls(size)
        }
    }

}
