/*
 * Models the objects laid over the video as a sealed hierarchy of three final subclasses, sticker,
 * pixelate and text, which share six base properties and add their own. Because the base is
 * sealed, a when over VisualEffectParams can cover all three cases without an else branch, and any
 * new subclass must be declared in this same package and module. Each subclass defines its own
 * equals, hashCode and toString over the six shared fields followed by its own. The base class
 * defines none of these, so equality is decided wholly by the subclass.
 */
package com.fenriro.sdk.editor.model

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.k.n.palette.TextOnVideoAppearanceParams

/**
 * Sealed base for objects drawn over the video: stickers, pixelation areas and text. The shared
 * fields are open properties of the base class.
 */
sealed class VisualEffectParams(
    open val uuid: ParcelUuid,
    open val coordinatesParams: ObjectEffectCoordinatesParams,
    override val startOnTimelineMs: Long,
    override val effectDurationMs: Long,
    open val timelineIndex: Int,
    open val creationTimestampMs: Long
) : EffectParams {

    /**
     * Adds the sticker's URI, title, a hi-res flag and a hi-res URL string to the shared fields;
     * hiResUrl is non-null, so every sticker must be given some string for it.
     */
    class StickerEffectParams(
        uuid: ParcelUuid,
        coordinatesParams: ObjectEffectCoordinatesParams,
        startOnTimelineMs: Long,
        effectDurationMs: Long,
        timelineIndex: Int,
        creationTimestampMs: Long,
        val uri: Uri,
        val title: String,
        val isHiRes: Boolean,
        val hiResUrl: String,
    ) : VisualEffectParams(
        uuid,
        coordinatesParams,
        startOnTimelineMs,
        effectDurationMs,
        timelineIndex,
        creationTimestampMs
    ) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // The is check fails for pixelate and text instances, so effects of different kinds
            // are never equal even when all their shared fields match.
            if (other !is StickerEffectParams) return false
            // Shared fields are read through the open properties, so an override also changes
            // equality and hashing.
            if (uuid != other.uuid) return false
            if (coordinatesParams != other.coordinatesParams) return false
            if (startOnTimelineMs != other.startOnTimelineMs) return false
            if (effectDurationMs != other.effectDurationMs) return false
            if (timelineIndex != other.timelineIndex) return false
            if (creationTimestampMs != other.creationTimestampMs) return false
            if (uri != other.uri) return false
            if (title != other.title) return false
            if (isHiRes != other.isHiRes) return false
            if (hiResUrl != other.hiResUrl) return false
            return true
        }

        /**
         * Hashes the shared fields first, in the order equals checks them, and then the sticker's
         * own fields. For any two equal stickers each step sees identical inputs, so the results
         * match.
         */
        override fun hashCode(): Int {
            var result = uuid.hashCode()
            result = 31 * result + coordinatesParams.hashCode()
            result = 31 * result + startOnTimelineMs.hashCode()
            result = 31 * result + effectDurationMs.hashCode()
            result = 31 * result + timelineIndex.hashCode()
            result = 31 * result + creationTimestampMs.hashCode()
            result = 31 * result + uri.hashCode()
            result = 31 * result + title.hashCode()
            // Maps the flag to 1 or 0 instead of Boolean.hashCode, which gives 1231 or 1237 on the
            // JVM. Equal objects still hash equally, and a previous result r becomes 31r + 1 for a
            // hi-res sticker.
            result = 31 * result + (if (isHiRes) 1 else 0)
            result = 31 * result + hiResUrl.hashCode()
            return result
        }

        override fun toString(): String {
            return "Sticker(uuid=${uuid}, coordinatesParams=${coordinatesParams}, " +
                    "startOnTimelineMs=${startOnTimelineMs}, " +
                    "effectDurationMs=${effectDurationMs}, " +
                    "timelineIndex=${timelineIndex}, " +
                    "creationTimestampMs=${creationTimestampMs}, " +
                    "uri=${uri}, title=${title}, " +
                    "isHiRes=${isHiRes}, hiResUrl=${hiResUrl})"
        }
    }

    class PixelateEffectParams(
        uuid: ParcelUuid,
        coordinatesParams: ObjectEffectCoordinatesParams,
        startOnTimelineMs: Long,
        effectDurationMs: Long,
        timelineIndex: Int,
        creationTimestampMs: Long,
        val title: String,
        val titleIndex: Int,
        val type: String,
        val bitmapUri: Uri,
        val squareSize: Int
    ) : VisualEffectParams(
        uuid,
        coordinatesParams,
        startOnTimelineMs,
        effectDurationMs,
        timelineIndex,
        creationTimestampMs
    ) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PixelateEffectParams) return false
            if (uuid != other.uuid) return false
            if (coordinatesParams != other.coordinatesParams) return false
            if (startOnTimelineMs != other.startOnTimelineMs) return false
            if (effectDurationMs != other.effectDurationMs) return false
            if (timelineIndex != other.timelineIndex) return false
            if (creationTimestampMs != other.creationTimestampMs) return false
            if (title != other.title) return false
            if (titleIndex != other.titleIndex) return false
            if (type != other.type) return false
            if (bitmapUri != other.bitmapUri) return false
            if (squareSize != other.squareSize) return false
            return true
        }

        /**
         * Int.hashCode returns the value itself, so titleIndex 3 and squareSize 16 add exactly 3
         * and 16 at their steps. The shared-field prefix is computed as in the sticker hash, so a
         * pixelate and a sticker with the same shared fields start from the same partial value.
         */
        override fun hashCode(): Int {
            var result = uuid.hashCode()
            result = 31 * result + coordinatesParams.hashCode()
            result = 31 * result + startOnTimelineMs.hashCode()
            result = 31 * result + effectDurationMs.hashCode()
            result = 31 * result + timelineIndex.hashCode()
            result = 31 * result + creationTimestampMs.hashCode()
            result = 31 * result + title.hashCode()
            result = 31 * result + titleIndex.hashCode()
            result = 31 * result + type.hashCode()
            result = 31 * result + bitmapUri.hashCode()
            result = 31 * result + squareSize.hashCode()
            return result
        }

        override fun toString(): String {
            return "Pixelate(uuid=${uuid}, coordinatesParams=${coordinatesParams}, " +
                    "startOnTimelineMs=${startOnTimelineMs}, " +
                    "effectDurationMs=${effectDurationMs}, " +
                    "timelineIndex=${timelineIndex}, " +
                    "creationTimestampMs=${creationTimestampMs}, " +
                    "title=${title}, " +
                    "titleIndex=${titleIndex}, " +
                    "type=${type}, " +
                    "bitmapUri=${bitmapUri}, " +
                    "squareSize=${squareSize})"
        }
    }

    /**
     * Adds a bitmap URI and a TextOnVideoAppearanceParams to the shared fields; equality of the
     * whole effect therefore depends on how that appearance type defines equals.
     */
    class TextEffectParams(
        uuid: ParcelUuid,
        coordinatesParams: ObjectEffectCoordinatesParams,
        startOnTimelineMs: Long,
        effectDurationMs: Long,
        timelineIndex: Int,
        creationTimestampMs: Long,
        val bitmapUri: Uri,
        val appearanceParams: TextOnVideoAppearanceParams
    ) : VisualEffectParams(
        uuid,
        coordinatesParams,
        startOnTimelineMs,
        effectDurationMs,
        timelineIndex,
        creationTimestampMs
    ) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TextEffectParams) return false
            if (uuid != other.uuid) return false
            if (coordinatesParams != other.coordinatesParams) return false
            if (startOnTimelineMs != other.startOnTimelineMs) return false
            if (effectDurationMs != other.effectDurationMs) return false
            if (timelineIndex != other.timelineIndex) return false
            if (creationTimestampMs != other.creationTimestampMs) return false
            if (bitmapUri != other.bitmapUri) return false
            if (appearanceParams != other.appearanceParams) return false
            return true
        }

        /**
         * Folds eight values, the six shared fields and then bitmapUri and appearanceParams, in
         * the same order as equals, so the hash stays consistent with equals as long as both lists
         * change together.
         */
        override fun hashCode(): Int {
            var result = uuid.hashCode()
            result = 31 * result + coordinatesParams.hashCode()
            result = 31 * result + startOnTimelineMs.hashCode()
            result = 31 * result + effectDurationMs.hashCode()
            result = 31 * result + timelineIndex.hashCode()
            result = 31 * result + creationTimestampMs.hashCode()
            result = 31 * result + bitmapUri.hashCode()
            result = 31 * result + appearanceParams.hashCode()
            return result
        }

        /**
         * Prints under the prefix Text(, so text, sticker and pixelate entries can be told apart
         * in logs by their first word.
         */
        override fun toString(): String {
            return "Text(uuid=${uuid}, coordinatesParams=${coordinatesParams}, " +
                    "startOnTimelineMs=${startOnTimelineMs}, " +
                    "effectDurationMs=${effectDurationMs}, " +
                    "timelineIndex=${timelineIndex}, " +
                    "creationTimestampMs=${creationTimestampMs}, " +
                    "bitmapUri=${bitmapUri}, " +
                    "appearanceParams=${appearanceParams})"
        }
    }
}
