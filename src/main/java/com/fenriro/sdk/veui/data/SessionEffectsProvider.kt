/*
 * Adapts the SessionStorage interface to SessionJsonSerializer, keeping the camera track and each
 * recording's effect list in the editor's cache directory, with recordings keyed by their Uri's
 * last path segment.
 */
package com.fenriro.sdk.veui.data

import android.net.Uri
import com.fenriro.sdk.core.data.SessionStorage
import com.fenriro.sdk.core.media.SerializableCameraRecording
import com.fenriro.sdk.core.media.SerializableCameraTrackParams

/**
 * Every call resolves the session file again through editorSessionHelper and delegates to
 * SessionJsonSerializer. Nothing is cached here.
 */
class SessionEffectsProvider(
    private val editorSessionHelper: EditorStorage,
) : SessionStorage {

    override fun getSession(): SerializableCameraTrackParams? {
        return SessionJsonSerializer.loadCameraTrack(editorSessionHelper.getCacheDirectory())
    }

    /**
     * With keepParams false, each string is cut at its first colon, so "a:b:c" becomes "a"; a
     * string without a colon stays whole.
     */
    override fun deserializeCameraEffects(keepParams: Boolean): List<String> {
        return SessionJsonSerializer.loadCameraRecordings(editorSessionHelper.getCacheDirectory()).run {
            if (keepParams) {
                this
            } else {
                this.mapTo(ArrayList(this.size)) { it.substringBefore(":") }
            }
        }
    }

    /**
     * Removes the recording stored under this key rather than adding one; a Uri with no path
     * segment does nothing.
     */
    override fun importFromUri(uri: Uri) {
        uri.lastPathSegment?.let {
            SessionJsonSerializer.removeCameraRecording(
                editorSessionHelper.getCacheDirectory(),
                it
            )
        }
    }

    /**
     * Saves under the same key that importFromUri removes.
     */
    override fun importFromUriWithTags(uri: Uri, effects: List<String>) {
        uri.lastPathSegment?.let {
            SessionJsonSerializer.saveCameraRecording(
                editorSessionHelper.getCacheDirectory(),
                SerializableCameraRecording(it, effects)
            )
        }
    }

    override fun saveSession(cameraTrack: SerializableCameraTrackParams?) {
        SessionJsonSerializer.saveCameraTrack(editorSessionHelper.getCacheDirectory(), cameraTrack)
    }
}
