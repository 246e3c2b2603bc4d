package com.fenriro.sdk.core.domain

import android.net.Uri

/**
 * A media file made on the device, e.g. the video made from a photo.
 */
data class MediaItem(val uri: Uri, val durationMs: Long)
