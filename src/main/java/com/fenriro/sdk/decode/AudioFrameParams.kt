package com.fenriro.sdk.decode

import android.os.ParcelUuid
import com.fenriro.sdk.core.media2.AudioChunk

/**
 * Audio frame data wrapper object.
 */
data class AudioFrameParams(
    val uuid: ParcelUuid,
    val data: AudioChunk,
)
