/*
 * Saves bitmaps and GIF bytes as files in the session directory and returns their file Uri, or
 * null on failure. Bitmaps are replaced unless reuse is requested, while an existing GIF is
 * returned as is.
 */
package com.fenriro.sdk.config

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.net.toUri
import com.fenriro.sdk.core.data.DraftFiles
import com.fenriro.sdk.core.extensions.writeBytesToFile
import java.io.File
import java.nio.ByteBuffer
import java.util.Locale

class ObjectToFileManager(private val storageProviderFactory: DraftFiles) {

    private val storageDirectory: File
        get() = storageProviderFactory.createStorage(null).sessionDirectory

    private fun getFile(fileName: String, extension: String) = File(storageDirectory, "$fileName.$extension")

    @SuppressLint("DefaultLocale")
    fun saveBitmap(fileName: String, bitmap: Bitmap, compressFormat: Bitmap.CompressFormat, quality: Int, reuseExisting: Boolean): Uri? {
        // The extension comes from the enum name, so PNG with the name "cover_picture_bitmap"
        // gives "cover_picture_bitmap.png".
        val extension = compressFormat.name.lowercase(Locale.getDefault())
        val file = getFile(fileName, extension)

        // An already saved file is returned as is when reuse is requested
        if (reuseExisting && file.exists()) {
            return file.toUri()
        }

        if (file.exists()) {
            file.delete()
        }
        file.createNewFile()

        val isSaved = file.outputStream().use { bitmap.compress(compressFormat, quality, it) }
        return if (isSaved) file.toUri() else null
    }

    fun saveGif(fileName: String, buffer: ByteBuffer): Uri? {
        val file = getFile(fileName, "gif")
        if (file.exists()) {
            return file.toUri()
        }

        val bytes = ByteArray(buffer.capacity())
        // clear() only resets the position to zero, so get copies the whole capacity even if the
        // buffer was read before.
        buffer.clear()
        buffer.get(bytes)

        val destFile = file.writeBytesToFile(bytes)
        // apply yields the Uri itself, and a failed write removes the file.
        return destFile?.toUri().apply {
            if (this == null) file.delete()
        }
    }
}
