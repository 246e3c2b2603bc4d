/*
 * Carries a picture-in-picture source video URI and its duration in milliseconds.
 */
package com.fenriro.sdk.camera.domain

import android.net.Uri

data class PipSourceParams(val videoUri: Uri, val durationMs: Long)
