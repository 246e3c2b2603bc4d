/*
 * Describes a camera track by UUID, local Uri and title; consumed starts false.
 */
package com.fenriro.sdk.core.media

import android.net.Uri
import java.util.UUID

data class SerializableCameraTrackParams(
    val id: UUID,
    val localUri: Uri,
    val title: String,
    val consumed: Boolean = false
)
