/*
 * Turns the decoded token JSON into an EditorLicense. deserialize parses the text and hands the
 * object to parseLicense. Any JSONException, whether from malformed text or from a required key
 * that is missing or has the wrong type, is logged and turns into null. Optional keys get defaults
 * instead.
 */
package com.fenriro.sdk.token.storage.license

import android.util.Log
import java.util.GregorianCalendar
import org.json.JSONException
import org.json.JSONObject

internal object LicenseJsonSerializer {

    private fun parseLicense(json: JSONObject): EditorLicense {
        val clientId = json.getString("client_id")

        // The trial flag is checked first, so {"trial":true,"enterprise":true} gives TRIAL, and
        // neither flag gives COMMERCIAL.
        val clientType =
            if (json.optBoolean("trial", false)) EditorLicense.LicenseType.TRIAL
            else if (json.optBoolean("enterprise", false)) EditorLicense.LicenseType.ENTERPRISE
            else EditorLicense.LicenseType.COMMERCIAL

        val isStatsAllowed = json.optBoolean("stats", false)
        // Only the presence of the key counts, so "features": false still gives true.
        val hasFaceAr = json.has("features")
        // Only an Int value is kept: 3 gives 3, while "3", 2.5 or a missing key give 1.
        val maxFaces = when (val maxFacesValue = json.opt("max_faces")) {
            is Int -> maxFacesValue
            else -> 1
        }
        // A JSON null or a non-string value gives null, the same as a missing key.
        val arCloudUrl = when (val arCloudUrlValue = json.opt("ar_cloud_url")) {
            is String -> arCloudUrlValue
            else -> null
        }
        val platforms = json.getJSONArray("platforms")
        var isPlatformSupported = false
        // The match ignores case, so ["iOS","android"] gives true; an empty array leaves the value
        // false.
        for (i in 0 until platforms.length()) {
            val platform = platforms.optString(i)
            if (platform.equals("Android", ignoreCase = true)) {
                isPlatformSupported = true
                break
            }
        }

        val timeBombJson = json.optJSONObject("time_bomb")
        val timeBombInfo = if (timeBombJson != null) {

            // Months in the token start at 1, Calendar months start at 0.
            val calendar = GregorianCalendar.getInstance()
            // Clearing zeroes the time fields, so both dates fall at midnight in the default time
            // zone; the second set replaces only year, month and day and keeps those zeros.
            calendar.clear()
            calendar.set(
                timeBombJson.getInt("year_begin"),
                timeBombJson.getInt("mon_begin") - 1,
                timeBombJson.getInt("day_begin")
            )
            val startDate = calendar.time
            calendar.set(
                timeBombJson.getInt("year_end"),
                timeBombJson.getInt("mon_end") - 1,
                timeBombJson.getInt("day_end")
            )
            val endDate = calendar.time

            EditorLicense.TimeBombInfo(startDate, endDate)
        } else {
            null
        }

        // veSdk is required; without it parsing fails and deserialize returns null.
        val videoEditorJson = json.getJSONObject("veSdk")
        val videoEditorLicenseAllowsAnalytics =
            videoEditorJson.optBoolean("collectAnalytics", false)
        // optString gives an empty string for a missing key, which fits the non-null field.
        val giphyApiKey = videoEditorJson.optString("giphyApiKey")
        val effects = videoEditorJson.optJSONArray("ppEffects")
            ?.let { jEffects ->
                val effects = arrayListOf<Long>()
                for (i in 0 until jEffects.length()) {
                    // Adding at index i appends, since i runs in order; a non-numeric entry throws
                    // JSONException and fails the whole parse. Duplicates collapse in toSet below,
                    // so [5,5,7] gives {5,7}.
                    effects.add(i, jEffects.getLong(i))
                }
                effects
            } ?: emptyList()
        val supportsPip = videoEditorJson.optBoolean("supportsPiP", false)
        val supportsFHD = videoEditorJson.optBoolean("supportsFHD", false)
        val supportsBgSeparation = videoEditorJson.optBoolean("supportsBgSeparation", false)
        val supportsAudioBrowser = videoEditorJson.optBoolean("supportsAudioBrowser", false)
        // The token's supportsBlur flag feeds supportsPixelateEffects.
        val supportsPixelateEffects = videoEditorJson.optBoolean("supportsBlur", false)

        // Analytics are on only when both the top-level stats flag and the veSdk collectAnalytics
        // flag are true.
        return EditorLicense(
            clientId = clientId,
            clientType = clientType,
            collectAnalytics = isStatsAllowed && videoEditorLicenseAllowsAnalytics,
            timeBombInfo = timeBombInfo,
            supportsFaceAR = hasFaceAr,
            maxFaces = maxFaces,
            arCloudUrl = arCloudUrl,
            isPlatformSupported = isPlatformSupported,
            postProcessingEffects = effects.toSet(),
            supportsPip = supportsPip,
            giphyApiKey = giphyApiKey,
            supportsFHD = supportsFHD,
            supportsBgSeparation = supportsBgSeparation,
            supportsAudioBrowser = supportsAudioBrowser,
            supportsPixelateEffects = supportsPixelateEffects,
        )
    }

    fun deserialize(rawTokenJson: String): EditorLicense? {
        return try {
            parseLicense(JSONObject(rawTokenJson))
        } catch (e: JSONException) {
            Log.w("LicenseJsonSerializer", e)
            null
        }
    }
}
