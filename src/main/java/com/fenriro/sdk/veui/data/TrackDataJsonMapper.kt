/*
 * Converts SerializableCameraTrackParams to and from JSON. The id and local uri are written as
 * strings so that fromJson can parse them back with UUID.fromString and Uri.parse.
 */
package com.fenriro.sdk.veui.data

import android.net.Uri
import com.fenriro.sdk.core.media.SerializableCameraTrackParams
import org.json.JSONObject
import java.util.UUID

/**
 * Json parser for [SerializableCameraTrackParams]
 */
object TrackDataJsonMapper {

    /**
     * Returns null if any key is missing or if the id is not a valid UUID.
     */
    fun fromJson(jsonObject: JSONObject): SerializableCameraTrackParams? {
        return runCatching {
            SerializableCameraTrackParams(
                UUID.fromString(jsonObject.getString("id")),
                Uri.parse(
                    jsonObject.getString("localUri")
                ),
                jsonObject.getString("title")
            )
        }.getOrNull()
    }

    fun toJson(trackData: SerializableCameraTrackParams): JSONObject {
        return JSONObject(
            mapOf(
                "id" to trackData.id.toString(),
                "title" to trackData.title,
                "localUri" to trackData.localUri.toString(),
            )
        )
    }

}
