/*
 * Reads an effect's config.json, found inside the directory the effect uri points to, and extracts
 * either the record duration or the first user text area. Both public methods build the config
 * path, read the whole file as UTF-8 text, then parse it with org.json. A read or parse failure is
 * logged and yields 0 or null instead of an exception.
 */
package com.fenriro.sdk.core

import android.net.Uri
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

internal class EffectConfigParser {

    /**
     * Returns milliseconds, or 0 when the file can't be read or has no numeric recordDuration.
     */
    fun getRecordDuration(effectUri: Uri): Long {
        return readFileText(buildConfigUri(effectUri))?.let {
            parseRecordDuration(it)
        } ?: 0
    }

    private fun buildConfigUri(uri: Uri): String {
        // Appends config.json as a path segment. The result is opened with File, so a file uri
        // gives its path and a plain path stays as it is.
        return uri.buildUpon().appendPath("config.json").build().let { it.path ?: it.toString() }
    }

    private fun readFileText(uri: String): String? {
        var updatedText: String? = null
        try {
            val fis = FileInputStream(File(uri))
            val fileContent = ByteArray(fis.available())
            fis.read(fileContent)
            fis.close()
            updatedText = String(fileContent, charset("UTF-8"))
        } catch (e: IOException) {
            Log.w(TAG, e)
        }
        return updatedText
    }

    private fun parseRecordDuration(json: String): Long {
        var duration: Long = 0
        try {
            val jsonObject = JSONObject(json)
            val durationValue = jsonObject.getLong("recordDuration")
            // The config holds seconds, so a value of 15 becomes 15000 ms.
            duration = TimeUnit.SECONDS.toMillis(durationValue)
        } catch (e: JSONException) {
            Log.w("EffectPlayerHelper", e)
        }
        return duration
    }

    fun getUserTextArea(effectUri: Uri): String? {
        return readFileText(buildConfigUri(effectUri))?.let {
            parseUserTextArea(it)
        }
    }

    private fun parseUserTextArea(json: String): String? {
        return try {
            val jsonObject = JSONObject(json)
            // An empty array gives null through takeIf. A missing userTextAreas or area key throws
            // and is caught below.
            jsonObject.getJSONArray("userTextAreas")
                .takeIf { array -> array.length() > 0 }
                ?.getJSONObject(0)
                ?.getString("area")
        } catch (e: JSONException) {
            Log.w(TAG, e)
            null
        }
    }

    companion object EffectConfigParserCompanion {
        private const val TAG = "EffectConfigParser"
    }
}
