/*
 * Builds a TrackData from a DurationTrackData's id, title and uri.
 */
package com.fenriro.sdk.track.convert

import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.core.data.TrackData

fun DurationTrackData.toTrackData() = TrackData(id, title, uri)
