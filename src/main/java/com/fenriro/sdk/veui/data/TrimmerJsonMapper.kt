/*
 * Maps VideoParams, including both sources and transitions, to and from JSON. toJson writes a
 * "sources" array of per-source maps from sourceToJson and a "transitions" array of strings.
 * fromJson requires both arrays and rebuilds the two lists in the same order.
 */
package com.fenriro.sdk.veui.data

import android.net.Uri
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.media.PickerSource
import com.fenriro.sdk.editor.model.VideoParams
import org.json.JSONObject

/**
 * Utilities that help to parse/stringify a serializable form of [VideoParams]
 */
object TrimmerJsonMapper {

    fun fromJson(trimmerJsonObject: JSONObject): VideoParams? {
        // Any thrown exception, including a missing "transitions" array, a wrong value type or an
        // unknown enum name, collapses the result to null; no partial VideoParams is returned.
        return runCatching {
            val sourcesJsonArray = trimmerJsonObject.getJSONArray("sources")
            val transitionsJsonArray = trimmerJsonObject.getJSONArray("transitions")

            val sources = mutableListOf<VideoParams.VideoSourceParams>()
            for (i in 0..< sourcesJsonArray.length()) {
                val sourceJsonObject = sourcesJsonArray.getJSONObject(i)
                sources.add(
                    VideoParams.VideoSourceParams(
                        sourceUri = Uri.parse(
                            sourceJsonObject.getString("uri").replace("\\", "")
                        ),
                        fromPositionMs = sourceJsonObject.getLong("from"),
                        toPositionMs = sourceJsonObject.getLong("to"),
                        durationMs = sourceJsonObject.getLong("duration"),
                        rotation = Rotation.valueOf(sourceJsonObject.getString("rotation")),
                        type = PickerSource.valueOf(sourceJsonObject.getString("type")),
                    )
                )
            }


            // Transitions are kept as plain strings in array order; an empty array gives an empty
            // list.
            val transitions = mutableListOf<String>()
            for (i in 0..< transitionsJsonArray.length()) {
                transitions.add(transitionsJsonArray.getString(i))
            }

            VideoParams(
                sources = sources,
                transitions = transitions
            )
        }.getOrNull()
    }

    /**
     * Rotation and type are written by name, which matches the valueOf calls in fromJson.
     */
    private fun sourceToJson(sourceParams: VideoParams.VideoSourceParams): Map<String, Any> {
        return mapOf(
            "uri" to sourceParams.sourceUri.toString(),
            "from" to sourceParams.fromPositionMs,
            "to" to sourceParams.toPositionMs,
            "duration" to sourceParams.durationMs,
            "rotation" to sourceParams.rotation.name,
            "type" to sourceParams.type.name,
        )
    }

    fun toJson(params: VideoParams): JSONObject {
        return JSONObject(
            mapOf(
                "sources" to params.sources.map(::sourceToJson).toTypedArray(),
                "transitions" to params.transitions.toTypedArray(),
            )
        )
    }
}
