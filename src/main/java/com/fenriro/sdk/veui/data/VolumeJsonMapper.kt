package com.fenriro.sdk.veui.data

import com.fenriro.sdk.core.ui.extensions.getFloat
import org.json.JSONObject

/**
 * Utilities that help to parse/stringify a serializable form of volume
 */
object VolumeJsonMapper {

    /**
     * Returns null instead of throwing when "volume" can't be read.
     */
    fun fromJson(jsonObject: JSONObject): Float? {
        return runCatching {
            jsonObject.getFloat("volume")
        }.getOrNull()
    }

    fun toJson(volume: Float): JSONObject {
        return JSONObject(
            mapOf(
                "volume" to volume,
            )
        )
    }
}
