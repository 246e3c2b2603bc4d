package com.fenriro.sdk.editor.model

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.k.n.palette.TextOnVideoAppearanceParams

/**
 * Sealed base for objects drawn over the video: stickers, pixelation areas and text. The shared
 * fields are private and can only be read through the open getters at the bottom.
 */
sealed class VisualEffectParams(
    private val uuid: ParcelUuid,
    private val coordinatesParams: ObjectEffectCoordinatesParams,
    override val startOnTimelineMs: Long,
    override val effectDurationMs: Long,
    private val timelineIndex: Int,
    private val creationTimestampMs: Long
) : EffectParams {

    /**
     * A sticker placed on the timeline. creationTimestampMs is part of equality, so two stickers
     * that match in every other field but were created at different times are unequal.
     */
    class Sticker(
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

        /**
         * The is-check only accepts Sticker, so a Sticker never equals a PixelateEffect or Text
         * with the same shared fields. Subclasses are final by default, which keeps this check
         * symmetric.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Sticker) return false
            // Shared fields are read through the getters, so an override of a getter also changes
            // equality and hashing.
            if (getUuid() != other.getUuid()) return false
            if (getCoordinatesParams() != other.getCoordinatesParams()) return false
            if (startOnTimelineMs != other.startOnTimelineMs) return false
            if (effectDurationMs != other.effectDurationMs) return false
            if (getTimelineIndex() != other.getTimelineIndex()) return false
            if (getCreationTimestampMs() != other.getCreationTimestampMs()) return false
            if (uri != other.uri) return false
            if (title != other.title) return false
            if (isHiRes != other.isHiRes) return false
            if (hiResUrl != other.hiResUrl) return false
            return true
        }

        override fun hashCode(): Int {
            var result = getUuid().hashCode()
            result = 31 * result + getCoordinatesParams().hashCode()
            result = 31 * result + startOnTimelineMs.hashCode()
            result = 31 * result + effectDurationMs.hashCode()
            result = 31 * result + getTimelineIndex().hashCode()
            result = 31 * result + getCreationTimestampMs().hashCode()
            result = 31 * result + uri.hashCode()
            result = 31 * result + title.hashCode()
            // The flag maps to 1 or 0 instead of Boolean.hashCode(). Either choice keeps the
            // contract, since equals compares the same flag.
            result = 31 * result + (if (isHiRes) 1 else 0)
            result = 31 * result + hiResUrl.hashCode()
            return result
        }

        override fun toString(): String {
            return "Sticker(uuid=${getUuid()}, coordinatesParams=${getCoordinatesParams()}, " +
                    "startOnTimelineMs=${startOnTimelineMs}, " +
                    "effectDurationMs=${effectDurationMs}, " +
                    "timelineIndex=${getTimelineIndex()}, " +
                    "creationTimestampMs=${getCreationTimestampMs()}, " +
                    "uri=${uri}, title=${title}, " +
                    "isHiRes=${isHiRes}, hiResUrl=${hiResUrl})"
        }
    }

    /**
     * A pixelation area on the timeline. title, titleIndex, type, bitmapUri and squareSize all
     * take part in equality alongside the shared fields.
     */
    class PixelateEffect(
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
            if (other !is PixelateEffect) return false
            if (getUuid() != other.getUuid()) return false
            if (getCoordinatesParams() != other.getCoordinatesParams()) return false
            if (startOnTimelineMs != other.startOnTimelineMs) return false
            if (effectDurationMs != other.effectDurationMs) return false
            if (getTimelineIndex() != other.getTimelineIndex()) return false
            if (getCreationTimestampMs() != other.getCreationTimestampMs()) return false
            if (title != other.title) return false
            if (titleIndex != other.titleIndex) return false
            if (type != other.type) return false
            if (bitmapUri != other.bitmapUri) return false
            if (squareSize != other.squareSize) return false
            return true
        }

        override fun hashCode(): Int {
            var result = getUuid().hashCode()
            result = 31 * result + getCoordinatesParams().hashCode()
            result = 31 * result + startOnTimelineMs.hashCode()
            result = 31 * result + effectDurationMs.hashCode()
            result = 31 * result + getTimelineIndex().hashCode()
            result = 31 * result + getCreationTimestampMs().hashCode()
            result = 31 * result + title.hashCode()
            result = 31 * result + titleIndex.hashCode()
            result = 31 * result + type.hashCode()
            result = 31 * result + bitmapUri.hashCode()
            result = 31 * result + squareSize.hashCode()
            return result
        }

        override fun toString(): String {
            // This prints as Pixelate, not PixelateEffect.
            return "Pixelate(uuid=${getUuid()}, coordinatesParams=${getCoordinatesParams()}, " +
                    "startOnTimelineMs=${startOnTimelineMs}, " +
                    "effectDurationMs=${effectDurationMs}, " +
                    "timelineIndex=${getTimelineIndex()}, " +
                    "creationTimestampMs=${getCreationTimestampMs()}, " +
                    "title=${title}, " +
                    "titleIndex=${titleIndex}, " +
                    "type=${type}, " +
                    "bitmapUri=${bitmapUri}, " +
                    "squareSize=${squareSize})"
        }
    }

    /**
     * A text overlay. Comparing appearanceParams relies on TextOnVideoAppearanceParams' own equals
     * and hashCode.
     */
    class Text(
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
            if (other !is Text) return false
            if (getUuid() != other.getUuid()) return false
            if (getCoordinatesParams() != other.getCoordinatesParams()) return false
            if (startOnTimelineMs != other.startOnTimelineMs) return false
            if (effectDurationMs != other.effectDurationMs) return false
            if (getTimelineIndex() != other.getTimelineIndex()) return false
            if (getCreationTimestampMs() != other.getCreationTimestampMs()) return false
            if (bitmapUri != other.bitmapUri) return false
            if (appearanceParams != other.appearanceParams) return false
            return true
        }

        override fun hashCode(): Int {
            var result = getUuid().hashCode()
            result = 31 * result + getCoordinatesParams().hashCode()
            result = 31 * result + startOnTimelineMs.hashCode()
            result = 31 * result + effectDurationMs.hashCode()
            result = 31 * result + getTimelineIndex().hashCode()
            result = 31 * result + getCreationTimestampMs().hashCode()
            result = 31 * result + bitmapUri.hashCode()
            result = 31 * result + appearanceParams.hashCode()
            return result
        }

        override fun toString(): String {
            return "Text(uuid=${getUuid()}, coordinatesParams=${getCoordinatesParams()}, " +
                    "startOnTimelineMs=${startOnTimelineMs}, " +
                    "effectDurationMs=${effectDurationMs}, " +
                    "timelineIndex=${getTimelineIndex()}, " +
                    "creationTimestampMs=${getCreationTimestampMs()}, " +
                    "bitmapUri=${bitmapUri}, " +
                    "appearanceParams=${appearanceParams})"
        }
    }

    /**
     * These are open so a subclass may supply another value. The equals, hashCode and toString of
     * every subclass read these getters, not the private fields.
     */
    open fun getUuid(): ParcelUuid {
        return uuid
    }

    open fun getCoordinatesParams(): ObjectEffectCoordinatesParams {
        return coordinatesParams
    }

    open fun getTimelineIndex(): Int {
        return timelineIndex
    }

    open fun getCreationTimestampMs(): Long {
        return creationTimestampMs
    }
}
