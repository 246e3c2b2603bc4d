/*
 * Reads and writes SharedPreferences values, choosing the typed call from the runtime class of the
 * default or the value. Only Boolean, Int, Long, Float and String are supported, and any other
 * type throws IllegalArgumentException.
 */
package com.fenriro.sdk.core.extensions

import android.content.SharedPreferences

internal fun <T> SharedPreferences.getPreference(key: String, defaultValue: T): T {
    return when (defaultValue) {
        is Boolean -> getBoolean(key, defaultValue)
        is Int -> getInt(key, defaultValue)
        is Long -> getLong(key, defaultValue)
        is Float -> getFloat(key, defaultValue)
        is String -> getString(key, defaultValue) ?: defaultValue
        else -> throw IllegalArgumentException("Not supported type")
    } as T
}

internal fun <T> SharedPreferences.putPreference(key: String, value: T) {
    with(edit()) {
        when (value) {
            is Boolean -> putBoolean(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Float -> putFloat(key, value)
            is String -> putString(key, value)
            else -> throw IllegalArgumentException("Not supported type")
        }
        // apply writes to disk asynchronously and does not report failure.
        apply()
    }
}
