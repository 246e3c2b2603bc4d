/*
 * Classifies a Uri as a valid, broken or unsupported image. Anything without a picture MIME type
 * is unsupported; otherwise only the bounds are decoded, and a readable width and height mark it
 * valid. Decode results, failures included, are cached per Uri, while the early unsupported
 * answers are not.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import com.fenriro.sdk.core.MediaType
import com.fenriro.sdk.core.data.FileChecker
import com.fenriro.sdk.core.data.FileStatus
import com.fenriro.sdk.core.extensions.getMimeType
import com.fenriro.sdk.core.extensions.openFileDescriptorOrNull

internal class ImageGalleryValidator(
    private val context: Context
) : FileChecker {

    private val cache = mutableMapOf<Uri, FileStatus>()

    override fun check(uri: Uri): FileStatus {
        if (uri == Uri.EMPTY) return FileStatus.UNSUPPORTED_FORMAT

        return cache[uri]
            ?: run {
                val mimeType = uri.getMimeType(context) ?: return FileStatus.UNSUPPORTED_FORMAT
                if (MediaType.fromMimeType(mimeType) != MediaType.PICTURE) {
                    return FileStatus.UNSUPPORTED_FORMAT
                }
                val status = try {
                    // A descriptor that cannot be opened counts as broken, as does any exception.
                    val valid = context.openFileDescriptorOrNull(uri)?.use {
                        BitmapFactory.Options()
                            .apply { inJustDecodeBounds = true }
                            .also { ops ->
                                BitmapFactory.decodeFileDescriptor(it.fileDescriptor, null, ops)
                            }.run {
                                // With inJustDecodeBounds only the header is read, and
                                // BitmapFactory leaves both sizes at -1 when it cannot decode.
                                outHeight != -1 && outWidth != -1
                            }
                    } ?: false

                    if (valid) {
                        FileStatus.VALID_FILE
                    } else {
                        FileStatus.BROKEN_FILE
                    }
                } catch (e: Exception) {
                    Log.w("ImageGalleryValidator", e)
                    FileStatus.BROKEN_FILE
                }.also {
                    cache[uri] = it
                }

                status
            }
    }
}
