/*
 * Works on a JSONArray of recordings, where each element is an object with "uri" and "effects".
 * toJsonArray starts such an array, appendRecording and removeRecording change it in place, and
 * collectEffects reads it.
 */
package com.fenriro.sdk.veui.data

import com.fenriro.sdk.core.media.SerializableCameraRecording
import org.json.JSONArray
import org.json.JSONObject

/**
 * Utilities that help to parse/stringify a serializable form of recordings
 */
object RecordingsJsonMapper {

    private fun toJsonObject(params: SerializableCameraRecording): JSONObject {
        return JSONObject(
            mapOf(
                "uri" to params.uri,
                "effects" to params.effects,
            )
        )
    }

    /**
     * Flattens the effect names of every recording in array order and keeps duplicates; a
     * recording without an "effects" array adds nothing.
     */
    fun collectEffects(recordings: JSONArray): List<String> {
        return buildList {
            for (i in 0..< recordings.length()) {
                val recordingJson = recordings.getJSONObject(i)
                recordingJson.optJSONArray("effects")?.let { array ->
                    for (j in 0..< array.length()) {
                        val effectName = array.getString(j)
                        add(effectName)
                    }
                }
            }
        }
    }

    fun toJsonArray(params: SerializableCameraRecording): JSONArray {
        return JSONArray(listOf(toJsonObject(params)))
    }

    /**
     * Mutates the array it is given and returns that same array.
     */
    fun appendRecording(recordings: JSONArray, params: SerializableCameraRecording): JSONArray {
        return recordings.put(toJsonObject(params))
    }

    /**
     * Removes only the first recording whose uri matches, then returns at once, so the loop never
     * continues over indices shifted by the removal; a non-object element makes getJSONObject
     * throw.
     */
    fun removeRecording(recordings: JSONArray, uri: String): JSONArray {
        for (i in 0..< recordings.length()) {
            val recordingJson = recordings.getJSONObject(i)
            if (recordingJson.optString("uri") == uri) {
                recordings.remove(i)
                return recordings
            }
        }
        return recordings
    }
}
