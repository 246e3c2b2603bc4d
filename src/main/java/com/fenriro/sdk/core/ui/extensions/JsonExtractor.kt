/*
 * Adds JSONObject readers: a Float getter that throws JSONException as the built-in getters do,
 * and Long and String getters that log a warning and return null on any JSONException.
 */
package com.fenriro.sdk.core.ui.extensions

import android.util.Log
import org.json.JSONException
import org.json.JSONObject

@Throws(JSONException::class)
fun JSONObject.getFloat(key: String): Float {
    return getDouble(key).toFloat()
}

fun JSONObject.getLongOrNull(key: String): Long? {
    return try {
        getLong(key)
    } catch (e: JSONException) {
        Log.w("JsonEx", "Key: $key not exist")
        null
    }
}

fun JSONObject.getStringOrNull(key: String): String? {
    return try {
        getString(key)
    } catch (e: JSONException) {
        Log.w("JsonEx", "Key: $key not exist")
        null
    }
}
