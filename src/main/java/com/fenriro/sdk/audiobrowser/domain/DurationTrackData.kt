/*
 * Immutable description of an audio track with its length in milliseconds and whether it is stored
 * locally or remotely.
 */
package com.fenriro.sdk.audiobrowser.domain

import android.net.Uri
import java.util.UUID

data class DurationTrackData internal constructor(
    val id: UUID,
    val title: String,
    val uri: Uri,
    val durationMs: Long,
    val source: StorageLocation
) {
    /**
     * Both factories give each instance a fresh random UUID, so the same title, uri and duration
     * still produce unequal instances.
     */
    internal companion object {
        internal fun createLocal(title: String, uri: Uri, durationMs: Long) = DurationTrackData(
            id = UUID.randomUUID(),
            title = title,
            uri = uri,
            durationMs = durationMs,
            source = StorageLocation.LOCAL
        )

        internal fun createRemote(title: String, uri: Uri, durationMs: Long) = DurationTrackData(
            id = UUID.randomUUID(),
            title = title,
            uri = uri,
            durationMs = durationMs,
            source = StorageLocation.REMOTE
        )
    }
}
