/*
 * Holds one music placement: timeline start, track offset and duration.
 */
package com.fenriro.sdk.ve.flow.draft

import com.fenriro.sdk.core.data.TrackData

data class TrackInfo(
    val trackData: TrackData,
    val startOffsetMs: Long,
    val startOffsetMsOnSource: Long,
    val durationMs: Long
)
