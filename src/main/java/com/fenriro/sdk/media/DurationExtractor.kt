/*
 * Turns a media Uri into a CameraVideoDetails at normal speed, and defines a predicate for empty
 * files. A failed extraction is logged and gives null instead of throwing.
 */
package com.fenriro.sdk.media.duration

import android.content.Context
import android.net.Uri
import android.util.Log
import com.fenriro.sdk.camera.viewmodel.CameraVideoDetails
import com.fenriro.sdk.core.media2.MediaDuration
import com.fenriro.sdk.core.media2.MediaInfo
import com.fenriro.sdk.core.ui.ScaleFactor
import java.io.File
import java.io.IOException

fun Uri.extractDetails(context: Context, extractor: MediaDuration): MediaInfo? {

    var videoDetails: CameraVideoDetails? = null

    try {
        val duration = extractor.getDurationMillis(context, this)
        // Speed X1, with the whole duration as the default play range.
        videoDetails = CameraVideoDetails(duration, ScaleFactor.X1.value, this)
    } catch (exception: IllegalArgumentException) {
        Log.w("DurationExtractor", "Cannot select track in MediaExtractor: $this")
    } catch (exception: IOException) {
        Log.w("DurationExtractor", "Cannot extract duration of file: $this")
    }

    return videoDetails
}

// Matches files that hold no data
val emptyFilePredicate: (File) -> Boolean = { file: File -> file.length() <= 0L }
