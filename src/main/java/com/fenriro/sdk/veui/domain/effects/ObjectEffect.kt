/*
 * Defines the overlay objects that can be placed on the editor timeline (stickers, text,
 * interactive elements and pixelate masks), each with a start, a duration, a layer index and
 * coordinates. The sealed base keeps its own copies of the timeline values to answer the timeline
 * getters, and defines equality by runtime class and uuid alone. Each subclass is a data class
 * that passes its fields up to the base and forwards equals and hashCode to it, which replaces the
 * all-field equality a data class would otherwise generate.
 */
package com.fenriro.sdk.veui.domain.effects

import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelUuid
import androidx.annotation.Keep
import com.fenriro.sdk.editor.model.InteractiveElement
import com.fenriro.sdk.editor.model.ObjectEffectCoordinatesParams
import com.fenriro.sdk.k.n.palette.TextOnVideoAppearanceParams

/**
 * The private constructor means only the nested subclasses can extend this. Each subclass
 * redeclares the timeline fields, and the base's private copies are what the getters read.
 */
sealed class ObjectEffect private constructor(open override val uuid: ParcelUuid, private val startOnTimelineMs: Long, private val effectDurationMs: Long, private val timelineIndex: Int, open val coordinatesParams: ObjectEffectCoordinatesParams, open val creationTimestampMs: Long) : TimelineEffect {

    override fun getStartTime() : Long = startOnTimelineMs

    override fun getEndTime() : Long = effectDurationMs

    override fun getLayerIndex() : Int = timelineIndex

    // Effects of the same class are equal when they share a uuid
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass keeps a StickerEffect and a TextEffect with the same uuid unequal. A
        // null other also returns false here.
        if (other?.javaClass != javaClass) return false

        other as ObjectEffect

        if (uuid != other.uuid) return false

        return true
    }
    /**
     * Hashing only the uuid matches equals, since equal effects always share a uuid.
     */
    override fun hashCode(): Int{
        return uuid.hashCode()
    }

    /**
     * creationTimestampMs defaults to the clock at construction. Data-class copy() passes the
     * current value back in, so a copy keeps the original timestamp.
     */
    data class StickerEffect(override val uuid: ParcelUuid,
                             val startOnTimelineMs: Long,
                             val effectDurationMs: Long,
                             val timelineIndex: Int,
                             override val coordinatesParams: ObjectEffectCoordinatesParams,
                             override val creationTimestampMs: Long = System.currentTimeMillis(),
                             val uri: Uri,
                             val isHiRes: Boolean,
                             val title: String,
                             val hiResUrl: String
    )
    : ObjectEffect(uuid, startOnTimelineMs, effectDurationMs, timelineIndex, coordinatesParams, creationTimestampMs) {

        /**
         * Without this override the data class would compare every field. With it,
         * copy(startOnTimelineMs = 500) still equals the original, so a moved sticker is still
         * treated as the same effect.
         */
        override fun equals(other: Any?): Boolean = super.equals(other)

        override fun hashCode(): Int = super.hashCode()
    }

    data class TextEffect(override val uuid: ParcelUuid,
                          val startOnTimelineMs: Long,
                          val effectDurationMs: Long,
                          val timelineIndex: Int,
                          override val coordinatesParams: ObjectEffectCoordinatesParams,
                          override val creationTimestampMs: Long = System.currentTimeMillis(),
                          val appearanceParams: TextOnVideoAppearanceParams,
                          val bitmap: Bitmap
    )
        : ObjectEffect(uuid, startOnTimelineMs, effectDurationMs, timelineIndex, coordinatesParams, creationTimestampMs) {

        override fun equals(other: Any?): Boolean = super.equals(other)

        override fun hashCode(): Int = super.hashCode()
    }

    data class InteractionEffect(override val uuid: ParcelUuid,
                                 val startOnTimelineMs: Long,
                                 val effectDurationMs: Long,
                                 val timelineIndex: Int,
                                 override val coordinatesParams: ObjectEffectCoordinatesParams,
                                 override val creationTimestampMs: Long = System.currentTimeMillis(),
                                 val params: InteractiveElement,
                                 val bitmap: Bitmap
    )
        : ObjectEffect(uuid, startOnTimelineMs, effectDurationMs, timelineIndex, coordinatesParams, creationTimestampMs) {

        override fun equals(other: Any?): Boolean = super.equals(other)

        override fun hashCode(): Int = super.hashCode()
    }
    /**
     * Unlike the other subclasses, creationTimestampMs has no default here, so callers must supply
     * it. selected is mutable, but it plays no part in equals or hashCode, so changing it leaves
     * the hash of an effect held in a hash-based set unchanged.
     */
    data class PixelateEffect(override val uuid: ParcelUuid,
                              val startOnTimelineMs: Long,
                              val effectDurationMs: Long,
                              val timelineIndex: Int,
                              override val coordinatesParams: ObjectEffectCoordinatesParams,
                              override val creationTimestampMs: Long,
                              var selected: Boolean,
                              val title: String,
                              val titleIndex: Int,
                              val type: ShapeType,
                              val maskBitmap: Bitmap,
                              val squareSize: Int)
    :  ObjectEffect(uuid, startOnTimelineMs, effectDurationMs, timelineIndex, coordinatesParams, creationTimestampMs){

        override fun equals(other: Any?): Boolean = super.equals(other)

        override fun hashCode(): Int = super.hashCode()

        @Keep
        sealed class ShapeType{
            object Square : ShapeType()
            object Circle : ShapeType()

            // Returns the runtime simple class name, so Square.toString() gives "Square" and
            // Circle gives "Circle". The companion checks below compare against these strings.
            override fun toString(): String {
                return javaClass.simpleName
            }

            companion object{
                /**
                 * The match is exact and case-sensitive: isSquare("Square") is true, while
                 * isSquare("square") and isSquare("") are false.
                 */
                fun isSquare(type: String): Boolean = type == Square.toString()
                fun isCircle(type: String): Boolean = type == Circle.toString()
            }
        }
    }

}
