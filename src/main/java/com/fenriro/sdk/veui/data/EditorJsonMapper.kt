/*
 * Maps VideoParams to and from JSON for the editor, keeping only its sources. toJson writes a
 * "sources" array built by sourceToJson, and fromJson reads that array back into
 * VideoSourceParams. Transitions are never written, and a parsed result always has an empty
 * transition list.
 */
package com.fenriro.sdk.veui.data

import android.net.Uri
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.media.PickerSource
import com.fenriro.sdk.editor.model.VideoParams
import org.json.JSONObject

object EditorJsonMapper {

    fun fromJson(editorJsonObject: JSONObject): VideoParams? {
        // Any exception here, such as a missing key, a non-numeric position or an enum name with
        // no matching constant, turns the whole result into null rather than dropping just one
        // source.
        return runCatching {
            val sourcesJsonArray = editorJsonObject.getJSONArray("sources")

            val sources = mutableListOf<VideoParams.VideoSourceParams>()
            for (v in 0..< sourcesJsonArray.length()) {
                val sourceJsonObject = sourcesJsonArray.getJSONObject(v)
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
            VideoParams(
                sources = sources,
                transitions = emptyList()
            )
        }.getOrNull()
    }

    /**
     * Rotation and type are written by name so that fromJson can restore them with valueOf.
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
            )
        )
    }

}
