/*
 * Maps a file validation result to a user-facing error string; an acceptable result yields null
 * instead of a message.
 */
package com.fenriro.sdk.core.extensions

import android.content.Context
import com.fenriro.sdk.core.data.FileValidationResult
import com.fenriro.sdk.core.ui.StringResources

fun FileValidationResult.getValidationMessage(context: Context): String? {
    val messageId = when (this) {
        FileValidationResult.ACCEPTABLE -> {
            null
        }
        FileValidationResult.BROKEN_FILE -> StringResources.track_validation_error_broken
        FileValidationResult.WRONG_PATH -> StringResources.track_validation_error_path
        FileValidationResult.NETWORK_URL -> StringResources.track_validation_error_network_uri
        FileValidationResult.UNSUPPORTED_FORMAT -> StringResources.track_validation_error_not_supported
        FileValidationResult.MIN_DURATION -> StringResources.track_validation_error_min_duration
    }

    // A null id, which comes only from ACCEPTABLE, skips the resource lookup and returns null.
    return messageId?.let { context.getString(it) }
}
