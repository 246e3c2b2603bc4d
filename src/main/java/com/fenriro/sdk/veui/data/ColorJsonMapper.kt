/*
 * Converts a ColorItem to and from a JSON object that holds only its title, so fromJson rebuilds
 * an item from that one field.
 */
package com.fenriro.sdk.veui.data

import com.fenriro.sdk.editor.model.ColorItem
import org.json.JSONObject

/**
 * Utilities that help to parse/stringify a serializable form of [ColorItem]
 */
object ColorJsonMapper {

    /**
     * Returns null instead of throwing when "title" is missing or unreadable.
     */
    fun fromJson(jsonObject: JSONObject): ColorItem? {
        return runCatching {
            ColorItem(
                jsonObject.getString("title")
            )
        }.getOrNull()
    }

    fun toJson(color: ColorItem): JSONObject {
        return JSONObject(
            mapOf(
                "title" to color.title,
            )
        )
    }

}
