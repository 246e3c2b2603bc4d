/*
 * Writes bytes to a file and finds a URI's MIME type or a MIME type's extension. Content URIs ask
 * the ContentResolver, other URIs use the text after the last dot, and the metadata variant reads
 * the media itself.
 */
package com.fenriro.sdk.core.extensions

import android.content.ContentResolver
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.system.ErrnoException
import android.util.Log
import android.webkit.MimeTypeMap
import java.io.File
import java.io.IOException

/**
 * Maps nonstandard MIME names to their standard form, applied only to types reported by the
 * ContentResolver.
 */
private val mimeAliases = mapOf(
    "image/jpg" to "image/jpeg",
)

fun File.writeBytesToFile(byteArray: ByteArray): File? {
    return try {
        writeBytes(byteArray)
        this
    } catch (e: IOException) {
        Log.e("FileExt", "Can not write to file", e)
        null
    } catch (e: ErrnoException) {
        Log.e("FileExt", "Can not write to file", e)
        null
    }
}

fun Uri.getMimeType(context: Context) = if (ContentResolver.SCHEME_CONTENT == scheme) {
    context.contentResolver.getType(this)?.resolveMimeAlias()
} else {
    MimeTypeMap.getSingleton()
        .getMimeTypeFromExtension(toString().substringAfterLast(".").lowercase())
}

private fun String.resolveMimeAlias() = mimeAliases[this] ?: this

fun Uri.getMimeTypeFromMetadata(context: Context) = try {
    MediaMetadataRetriever().run {
        try {
            setDataSource(context, this@getMimeTypeFromMetadata)
            extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
        } finally {
            release()
        }
    }
} catch (e: RuntimeException) {
    Log.w("CoreFileExt", "getMimeTypeByMetadataRetriever: ", e)
    null
}

fun getExtensionFromMimeType2(mimeType: String) =
    MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: ""
