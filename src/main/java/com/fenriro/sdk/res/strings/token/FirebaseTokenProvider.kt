/*
 * Supplies the SDK login token by starting from a token cached in TokenPreference if it was saved
 * today, or from localToken otherwise, and then following a Firebase database node. Each new
 * remote value replaces the in-memory token and is saved back to the preference with the current
 * time, so a restart on the same day reuses it. Every change is passed to EditorLicenseManager
 * from a background coroutine, and getToken only reads the current field.
 */
package com.fenriro.sdk.res.strings.token

import android.util.Log
import com.fenriro.sdk.res.strings.DispatcherHolder
import com.fenriro.sdk.token.prefs.TokenPreference
import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import com.fenriro.sdk.token.util.isSameDay
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.Date

/**
 * Reads current Fenriro token from the Firebase database. This token is used to log into the SDK.
 *
 * Fetched token is saved to [TokenPreference] and reused on the same day.
 */
internal class FirebaseTokenProvider(
    localToken: String,
    tokenPreference: TokenPreference,
    tokenKey: String?,
    reference: FirebaseDatabase?
) : TokenSource {
    private var token: String = ""
        set(value) {
            // Equal values are ignored, so the same remote token delivered again, or an empty
            // localToken meeting the initial "", triggers no license update.
            if (value == field) {
                return
            }

            field = value
            CoroutineScope(DispatcherHolder.getIoDispatcher()).launch {
                EditorLicenseManager.updateToken(value)
            }
        }

    private val tokenListener: ValueEventListener = object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            val firebaseTokenKey = tokenKey ?: "fenriroToken"
            val remoteToken = snapshot.child(firebaseTokenKey).getValue(String::class.java)

            // A null, empty or whitespace-only value keeps the current token instead of clearing
            // it, and nothing is saved.
            if (remoteToken.isNullOrBlank()) {
                Log.w(TAG, "Remote Fenriro token is empty. Please set Fenriro token.")
            } else {
                token = remoteToken
                tokenPreference.saveToken(remoteToken, System.currentTimeMillis())
            }
        }

        override fun onCancelled(error: DatabaseError) {
            Log.w(TAG, error.message)
        }
    }

    init {
        val pref = tokenPreference.getToken()
        token =
            if (pref == null || pref.token.isEmpty() || !pref.date.isSameDay(Date())) {
                localToken
            } else {
                pref.token
            }

        // Listen for token changes in the database
        reference?.reference?.addValueEventListener(tokenListener)
    }

    override fun getToken(): String = token

    companion object {
        private const val TAG = "FirebaseTokenProvider"
    }
}
