/*
 * Converts the editor's effect parameter objects to and from org.json objects: music tracks, text
 * overlays, pixelate areas, timed effects named by class, and stickers. Each nested mapper pairs a
 * toJson, which builds one JSONObject from a map of fixed keys, with a fromJson, which reads a
 * whole JSONArray of such objects back into a list. The text, pixelate and sticker mappers share
 * the two private coordinate helpers, which nest position, size, scale and rotation under
 * "coordinates_params". The keys written by each toJson must match those its fromJson reads,
 * because an entry read under a different key fails and is dropped. No state is kept between
 * calls.
 */
package com.fenriro.sdk.veui.data

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.ui.extensions.getFloat
import com.fenriro.sdk.editor.model.MusicEffectParams
import com.fenriro.sdk.editor.model.ObjectEffectCoordinatesParams
import com.fenriro.sdk.editor.model.TimedEffectParams
import com.fenriro.sdk.editor.model.VisualEffectParams
import com.fenriro.sdk.k.n.palette.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.domain.effects.TrackType
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no state itself; the nested mapper objects are reached through it, and the two private
 * coordinate helpers here are visible to all of them.
 */
object EffectJsonMapper {
    /**
     * This is the inverse of toJson below, where x and y are stored as "x" and
     * "y". Arguments are passed by position, so their order must follow the constructor.
     */
    private fun JSONObject.fromJson(): ObjectEffectCoordinatesParams =
        ObjectEffectCoordinatesParams(
            getFloat("x"),
            getFloat("y"),
            getFloat("width"),
            getFloat("height"),
            getFloat("scale"),
            getFloat("rotation"),
        )

    /**
     * Writes the six coordinate fields under the keys fromJson above reads, so text, pixelate and
     * sticker effects can store their placement as a nested object and read it back.
     */
    private fun ObjectEffectCoordinatesParams.toJson() =
        JSONObject(
            mapOf(
                "x" to x,
                "y" to y,
                "width" to width,
                "height" to height,
                "scale" to scale,
                "rotation" to rotation,
            )
        )

    /**
     * Music effects store where playback starts inside the source ("start_on_source") and the
     * source's length ("source_duration") alongside their timeline position. The play Uri is
     * written under "transformed_uri", so its stored key differs from the property name.
     */
    object SourceEffectJsonMapper {
        // The "duration" key holds the effect's length and "start_time" its start on the
        // timeline, both in ms. Every mapper here uses the same pairing.
        fun toJson(effect: MusicEffectParams) = JSONObject(
            mapOf(
                "uuid" to effect.uuid.toString(),
                "source_uri" to effect.sourceUri.toString(),
                "source_title" to effect.sourceTitle,
                "timeline_index" to effect.timelineIndex,
                "source_duration" to effect.sourceDurationMs,
                "start_on_source" to effect.startOnSourceMs,
                "duration" to effect.effectDurationMs,
                "start_time" to effect.startOnTimelineMs,
                "volume" to effect.volume,
                "transformed_uri" to effect.playUri.toString(),
                "equalizer_effect" to effect.equalizerEffectFilter,
                "type" to effect.type.name,
                "normal_speed_duration" to effect.normalSpeedEffectDurationMs,
                "initial_uri" to effect.initialUri.toString()
            )
        )

        // Reads entries in array order and returns only those that parsed, so the list can be
        // shorter than the array. For example, three entries whose second has an unknown "type"
        // name give a two-element list holding the first and third. An empty array gives an empty
        // list.
        fun fromJson(sourceJsonArray: JSONArray): List<MusicEffectParams> {
            val output = ArrayList<MusicEffectParams>()
            for(i in 0 until sourceJsonArray.length()) {
                // Entries that fail to parse are skipped
                kotlin.runCatching {
                    // getJSONObject throws when element i is not an object, and runCatching turns
                    // that into a skipped entry as well.
                    sourceJsonArray.getJSONObject(i).run {
                        // The type is stored by enum name and read back with TrackType.valueOf, so
                        // renaming a TrackType constant makes earlier saved entries throw and be
                        // dropped. Only "equalizer_effect" is optional: isNull is true both for a
                        // missing key and for a JSON null, and either gives a null filter. Every
                        // other key uses a throwing getter, so one missing key drops the whole
                        // entry.
                        MusicEffectParams(
                            uuid = getString("uuid").run(ParcelUuid::fromString),
                            sourceUri = getString("source_uri").run(Uri::parse),
                            startOnSourceMs = getLong("start_on_source"),
                            effectDurationMs = getLong("duration"),
                            startOnTimelineMs = getLong("start_time"),
                            volume = getFloat("volume"),
                            playUri = getString("transformed_uri").run(Uri::parse),
                            equalizerEffectFilter = if (isNull("equalizer_effect")) null else getString("equalizer_effect"),
                            sourceDurationMs = getLong("source_duration"),
                            sourceTitle = getString("source_title"),
                            timelineIndex = getInt("timeline_index"),
                            type = getString("type").run(TrackType::valueOf),
                            normalSpeedEffectDurationMs = getLong("normal_speed_duration"),
                            initialUri = getString("initial_uri").run(Uri::parse)
                        )
                    }
                }.onSuccess {
                    output.add(it)
                }
            }
            return output
        }
    }

    /**
     * Text effects nest two objects: appearance settings through textToJson and textFromJson, and
     * placement through the shared coordinate helpers.
     */
    object TextEffectJsonMapper {
        fun toJson(textEffect: VisualEffectParams.TextEffectParams) = JSONObject(
            mapOf(
                "uuid" to textEffect.uuid.toString(),
                "bitmap_uri" to textEffect.bitmapUri.toString(),
                "start_time" to textEffect.startOnTimelineMs,
                "duration" to textEffect.effectDurationMs,
                "timeline_index" to textEffect.timelineIndex,
                "appearance_params" to textEffect.appearanceParams.textToJson(),
                "coordinates_params" to textEffect.coordinatesParams.toJson(),
                "creation_timestamp" to textEffect.creationTimestampMs
            )
        )

        /**
         * Keys here must stay in step with textFromJson below; colours, alignment and typeface are
         * written as the raw ints held in the params and read back unchanged.
         */
        private fun TextOnVideoAppearanceParams.textToJson() = JSONObject(
            mapOf(
                "text" to text,
                "alignment_type" to alignmentType,
                "typeface_index" to typefaceIndex,
                "text_fill_background" to isTextFillBackground,
                "foreground_color" to foregroundColorRes,
                "background_color" to backgroundColorRes,
            )
        )

        fun fromJson(sourceJsonArray: JSONArray): List<VisualEffectParams.TextEffectParams> {
            val output = ArrayList<VisualEffectParams.TextEffectParams>()
            for(i in 0 until sourceJsonArray.length()) {
                // Entries that fail to parse are skipped
                kotlin.runCatching {
                    sourceJsonArray.getJSONObject(i).run {
                        // A malformed nested appearance or coordinates object throws inside the
                        // same runCatching, so the whole text effect is skipped, not only that
                        // part.
                        VisualEffectParams.TextEffectParams(
                            uuid = getString("uuid").run(ParcelUuid::fromString),
                            appearanceParams = getJSONObject("appearance_params").textFromJson(),
                            coordinatesParams = getJSONObject("coordinates_params").fromJson(),
                            startOnTimelineMs = getLong("start_time"),
                            effectDurationMs = getLong("duration"),
                            timelineIndex = getInt("timeline_index"),
                            creationTimestampMs = getLong("creation_timestamp"),
                            bitmapUri = getString("bitmap_uri").run(Uri::parse)
                        )
                    }
                }.onSuccess {
                    output.add(it)
                }
            }
            return output
        }

        /**
         * This reads by named arguments, so its order need not match textToJson, unlike the
         * positional coordinates constructor above.
         */
        private fun JSONObject.textFromJson() =
            TextOnVideoAppearanceParams(
                text = getString("text"),
                alignmentType = getInt("alignment_type"),
                foregroundColorRes = getInt("foreground_color"),
                backgroundColorRes = getInt("background_color"),
                typefaceIndex = getInt("typeface_index"),
                isTextFillBackground = getBoolean("text_fill_background"),
            )
    }

    /**
     * Handles only pixelate effects; their bitmap Uri and square size are stored next to the
     * shared placement and timing keys.
     */
    object ImageEffectJsonMapper {

        /**
         * "type" is written as the raw value and read back with getString; "title" and
         * "title_index" are stored as two separate keys.
         */
        fun toJson(effect: VisualEffectParams.PixelateEffectParams) = JSONObject(
            mapOf(
                "uuid" to effect.uuid.toString(),
                "start_time" to effect.startOnTimelineMs,
                "duration" to effect.effectDurationMs,
                "timeline_index" to effect.timelineIndex,
                "coordinates_params" to effect.coordinatesParams.toJson(),
                "creation_timestamp" to effect.creationTimestampMs,
                "title" to effect.title,
                "title_index" to effect.titleIndex,
                "type" to effect.type,
                "bitmap_uri" to effect.bitmapUri.toString(),
                "square_size" to effect.squareSize
            )
        )

        /**
         * Same skip-on-failure loop as the music mapper: an entry missing any of its eleven keys,
         * including the nested coordinates, is left out of the result.
         */
        fun fromJson(sourceJsonArray: JSONArray): List<VisualEffectParams.PixelateEffectParams> {
            val output = ArrayList<VisualEffectParams.PixelateEffectParams>()
            for(i in 0 until sourceJsonArray.length()) {
                // Entries that fail to parse are skipped
                kotlin.runCatching {
                    sourceJsonArray.getJSONObject(i).run {
                        VisualEffectParams.PixelateEffectParams(
                            uuid = getString("uuid").run(ParcelUuid::fromString),
                            coordinatesParams = getJSONObject("coordinates_params").fromJson(),
                            startOnTimelineMs = getLong("start_time"),
                            effectDurationMs = getLong("duration"),
                            timelineIndex = getInt("timeline_index"),
                            creationTimestampMs = getLong("creation_timestamp"),
                            title = getString("title"),
                            titleIndex = getInt("title_index"),
                            type = getString("type"),
                            bitmapUri = getString("bitmap_uri").run(Uri::parse),
                            squareSize = getInt("square_size")
                        )
                    }
                }.onSuccess {
                    output.add(it)
                }
            }
            return output
        }
    }

    /**
     * Unlike the other mappers, these entries carry no uuid or timeline index, so nothing tells
     * apart two stored entries with identical fields.
     */
    object ClassEffectJsonMapper {
        /**
         * "type" is an Int here and is read back with getInt, unlike the String type of pixelate
         * effects.
         */
        fun toJson(effect: TimedEffectParams) = JSONObject(
            mapOf(
                "class_name" to effect.drawableClassName,
                "start_time" to effect.startOnTimelineMs,
                "duration" to effect.effectDurationMs,
                "type" to effect.type,
                "additional_info" to effect.additionalInfo,
            )
        )

        fun fromJson(sourceJsonArray: JSONArray): List<TimedEffectParams> {
            val output = ArrayList<TimedEffectParams>()
            for(i in 0 until sourceJsonArray.length()) {
                // Entries that fail to parse are skipped
                kotlin.runCatching {
                    sourceJsonArray.getJSONObject(i).run {
                        TimedEffectParams(
                            drawableClassName = getString("class_name"),
                            startOnTimelineMs = getLong("start_time"),
                            effectDurationMs = getLong("duration"),
                            type = getInt("type"),
                            additionalInfo = getString("additional_info")
                        )
                    }
                }.onSuccess {
                    output.add(it)
                }
            }
            return output
        }
    }

    /**
     * Stickers keep "uri", "hi_res_url" and the "is_hi_res" flag together, and all three are
     * required keys on load.
     */
    object StickerEffectJsonMapper {

        fun toJson(effect: VisualEffectParams.StickerEffectParams) = JSONObject(
            mapOf(
                "uuid" to effect.uuid.toString(),
                "uri" to effect.uri.toString(),
                "start_time" to effect.startOnTimelineMs,
                "duration" to effect.effectDurationMs,
                "timeline_index" to effect.timelineIndex,
                "title" to effect.title,
                "coordinates_params" to effect.coordinatesParams.toJson(),
                "creation_timestamp" to effect.creationTimestampMs,
                "is_hi_res" to effect.isHiRes,
                "hi_res_url" to effect.hiResUrl,
            )
        )

        /**
         * An entry missing any of the ten keys read below is skipped, and the others keep their
         * array order.
         */
        fun fromJson(sourceJsonArray: JSONArray): List<VisualEffectParams.StickerEffectParams> {
            val output = ArrayList<VisualEffectParams.StickerEffectParams>()
            for(i in 0 until sourceJsonArray.length()) {
                // Entries that fail to parse are skipped
                kotlin.runCatching {
                    sourceJsonArray.getJSONObject(i).run {
                        VisualEffectParams.StickerEffectParams(
                            uuid = getString("uuid").run(ParcelUuid::fromString),
                            coordinatesParams = getJSONObject("coordinates_params").fromJson(),
                            startOnTimelineMs = getLong("start_time"),
                            effectDurationMs = getLong("duration"),
                            timelineIndex = getInt("timeline_index"),
                            creationTimestampMs = getLong("creation_timestamp"),
                            uri = getString("uri").run(Uri::parse),
                            title = getString("title"),
                            isHiRes = getBoolean("is_hi_res"),
                            hiResUrl = getString("hi_res_url")
                        )
                    }
                }.onSuccess {
                    output.add(it)
                }
            }
            return output
        }
    }
}
