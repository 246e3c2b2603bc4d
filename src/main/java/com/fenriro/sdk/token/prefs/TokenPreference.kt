/*
 * Stores one token and its creation time in encrypted shared preferences. If the encrypted store
 * cannot be opened, reads return null and saves are ignored.
 */
package com.fenriro.sdk.token.prefs

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import java.util.Date

internal class TokenPreference(context: Context) {

    private companion object {
        const val TOKEN_PREFERENCE = "TOKEN_PREFERENCE"
        const val KEY_TOKEN = "KEY_TOKEN"
        const val KEY_TOKEN_DATE = "KEY_TOKEN_DATE"
    }

    private var mPrefs: SharedPreferences? = null

    init {
        // This call sits outside the try, so a failure to get the key escapes the constructor
        // instead of falling back to no storage.
        val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        try {
            mPrefs =
                EncryptedSharedPreferences.create(
                    TOKEN_PREFERENCE,
                    masterKeyAlias,
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
        } catch (e: Exception) {
            Log.d("TokenPreference", e.toString());
            /* just skip, so the token will not
            *  be persisted between the app's starts  */
        }
    }

    fun getToken(): CachedToken? {
        val preferences = mPrefs ?: return null

        val token = preferences.getString(KEY_TOKEN, null) ?: return null
        // A missing date defaults to 0, which gives the epoch as the creation time.
        val dateCreatedMs = preferences.getLong(KEY_TOKEN_DATE, 0L)
        val dateCreated = Date(dateCreatedMs)

        return CachedToken(token, dateCreated)
    }

    /**
     * Passing a null token removes the stored key, so the next getToken returns null. apply writes
     * the change asynchronously.
     */
    fun saveToken(token: String?, date: Long) {
        mPrefs?.edit()
            ?.putString(KEY_TOKEN, token)
            ?.putLong(KEY_TOKEN_DATE, date)
            ?.apply()
    }
}
