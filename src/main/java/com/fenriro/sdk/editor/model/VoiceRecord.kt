/*
 * Immutable value pairing an id with a voice recording's millisecond span and file path.
 */
package com.fenriro.sdk.editor.model

import android.os.ParcelUuid

internal data class VoiceRecord(
    val id: ParcelUuid,
    val startPositionMs: Long,
    val stopPositionMs: Long,
    val voiceRecordingFilepath: String,
)
