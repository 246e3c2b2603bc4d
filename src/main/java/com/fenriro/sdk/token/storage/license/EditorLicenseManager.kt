package com.fenriro.sdk.token.storage.license

import android.util.Log
import java.nio.charset.CharacterCodingException
import java.nio.charset.StandardCharsets
import java.util.Date
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Holds the video editor license read from the editor token.
 * */
object EditorLicenseManager {

    /**
     * Guards initialize and doWhenInitialized together, so a callback is either queued before the
     * license is set or run with it.
     */
    private val mutex = Mutex()

    /**
     * Writes happen only under the mutex, and the list is replaced as a whole rather than changed
     * in place.
     */
    @Volatile
    private var pendingCallbacks = listOf<suspend (EditorLicense) -> Unit>()

    /**
     * Initialized properly when [isInitialized] is true
     * */
    lateinit var license: EditorLicense
        /**
         * Set only inside initialize, after the platform check passes.
         */
        private set

    /**
     * Identifies whether Editor has been initialized with the editor token, so it's obvious that
     * the license data exists
     * */
    fun isInitialized(): Boolean =
        this::license.isInitialized

    /**
     * Compares effect ID with the license-allowed effects
     *
     * @param id - editor effect id
     * @return true when [id] is allowed by token
     */
    @JvmStatic
    fun isEffectAvailable(id: Long): Boolean = id in license.postProcessingEffects

    /**
     * Checks whether the current date is outside the time-bomb borders
     *
     * @return true when the license has a time bomb and the current date is not within it
     */
    @JvmStatic
    fun isTimeBombExpired(): Boolean {
        val now = Date()
        // Without a time bomb the license never expires. A moment equal to either bound counts as
        // inside.
        val bounds = license.timeBombInfo ?: return false
        return now < bounds.begin || now > bounds.end
    }

    /**
     * Performs native initialization to get the license. Callbacks registered with
     * [doWhenInitialized] run once it succeeds.
     *
     * @param token - fenriro token for the video-editor
     */
    suspend fun initialize(token: String) {
        mutex.withLock {
            // Calls after a success do nothing. A failed call leaves the manager uninitialized, so
            // it can run again.
            if (!isInitialized()) {
                Log.d("EditorLicenseManager", "Init license with token")

                val rawTokenJsonData = fetchRawToken(token)
                val json = bytesToString(rawTokenJsonData)

                Log.d("EditorLicenseManager", "Raw token json: $json")
                // JSON that lacks a required field gives null here and ends initialization with an
                // Error.
                val editorLicense = LicenseJsonSerializer.deserialize(json)
                    ?: throw Error("The token is not compatible with Fenriro Video Editor SDK")
                Log.d("EditorLicenseManager", "Result licence: $editorLicense")

                if (!editorLicense.isPlatformSupported) {
                    throw IllegalArgumentException("License does not include this platform")
                }
                // Assigned before the callbacks run, so a callback that reads license or
                // isInitialized sees the new value.
                license = editorLicense

                // Callbacks run while the mutex is held. Mutex is not reentrant, so a callback
                // calling doWhenInitialized or initialize would wait forever.
                pendingCallbacks.forEach { it(editorLicense) }
                pendingCallbacks = emptyList()
            }
        }
    }

    /**
     * Reads the license from a token that a token source delivered. A token that gives no license
     * leaves the manager as it was, so the license check stays closed.
     *
     * @param token - fenriro token for the video-editor
     */
    suspend fun updateToken(token: String) {
        try {
            initialize(token)
        } catch (e: Throwable) {
            Log.w("EditorLicenseManager", "No license from the token: $e")
        }
    }

    /**
     * Runs [callback] with the license right away when the manager is already initialized,
     * otherwise keeps it until [initialize] succeeds.
     *
     * @param callback - to be called when the manager is initialized
     * */
    suspend fun doWhenInitialized(callback: suspend (EditorLicense) -> Unit) {
        mutex.withLock {
            if (isInitialized()) {
                callback(license)
            } else {
                pendingCallbacks = pendingCallbacks + callback
            }
        }
    }

    /**
     * Decodes the token bytes as UTF-8 and falls back to ISO_8859_1 when they are not valid UTF-8
     * */
    fun bytesToString(token: ByteArray): String =
        try {
            // Strict decoding throws on malformed bytes instead of inserting replacement
            // characters, which is what makes the fallback reachable.
            token.decodeToString(throwOnInvalidSequence = true)
        } catch (e: CharacterCodingException) {
            Log.w(
                "EditorLicenseManager",
                "Not the correct UTF-8 charset, the StandardCharsets.ISO_8859_1 will be applied"
            )
            // ISO_8859_1 maps every byte to one char, so this decode cannot fail.
            String(token, StandardCharsets.ISO_8859_1)
        }

    @Suppress("SpellCheckingInspection")
    fun fetchRawToken(token: String): ByteArray {
        // The native library must be loaded before any CppProxy call below.
        System.loadLibrary("native-token-storage-sdk")
        // initialize is called with the token before getRawValue reads the bytes.
        CppProxy.initialize(token)
        return CppProxy.getRawValue()
    }

    private object CppProxy {
        external fun initialize(token: String)

        external fun getRawValue(): ByteArray
    }
}
