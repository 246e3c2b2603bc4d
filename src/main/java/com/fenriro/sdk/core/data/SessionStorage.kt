/*
 * Contract for persisting a single session, nullable on save and load, plus deserializing camera
 * effects as strings and importing from a Uri.
 */
package com.fenriro.sdk.core.data

import android.net.Uri
import com.fenriro.sdk.core.media.SerializableCameraTrackParams

interface SessionStorage{
    fun saveSession(session: SerializableCameraTrackParams?)
    fun deserializeCameraEffects(isOneShotEvent: Boolean = true): List<String>
    fun getSession(): SerializableCameraTrackParams?
    fun importFromUri(uriString: Uri): Unit
    fun importFromUriWithTags(uriString: Uri, tags: List<String>)
}
