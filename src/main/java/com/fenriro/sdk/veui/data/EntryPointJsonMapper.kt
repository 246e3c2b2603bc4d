/*
 * Wraps a single entry point name in a JSON object under "name" and reads it back.
 */
package com.fenriro.sdk.veui.data

import org.json.JSONObject

object EntryPointJsonMapper {

    /**
     * Null when "name" is missing.
     */
    fun getName(jsonObject: JSONObject): String? {
        return runCatching {
            jsonObject.getString("name")
        }.getOrNull()
    }

    fun toJson(entryPoint: String): JSONObject {
        return JSONObject(
            mapOf(
                "name" to entryPoint,
            )
        )
    }

}
