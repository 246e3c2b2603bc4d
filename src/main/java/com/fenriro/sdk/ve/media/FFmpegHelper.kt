/*
 * Turns a content URI into a path string of the form saf:<fd>/<name> that native code can open.
 * Each opened ParcelFileDescriptor is kept in pfdMap so that its fd stays valid. getSafPath looks
 * up the display name, opens the descriptor in read or write mode and registers it, and
 * closeParcelFileDescriptor drops it again.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.util.Log
import android.util.SparseArray
import androidx.annotation.Keep
import java.io.FileNotFoundException

@Keep
object FFmpegHelper {

    private const val SAF_PREFIX = "saf:"
    private const val NBSP = '\u00A0'

    // Open descriptors by fd, kept until closeParcelFileDescriptor is called for them. Decoders
    // open and close them on their own threads (the export's and the preview's at once), so each
    // use holds the map's lock.
    private val pfdMap = SparseArray<ParcelFileDescriptor>()

    fun getSafPathForRead(context: Context, uri: Uri): String? {
        return getSafPath(context, uri, "r")
    }

    fun getSafPathForWrite(context: Context, uri: Uri): String? {
        return getSafPath(context, uri, "w")
    }

    // Closes the descriptor stored for fd and forgets it; unknown fds are ignored.
    @JvmStatic
    private fun closeParcelFileDescriptor(fd: Int) {
        synchronized(pfdMap) {
            pfdMap.get(fd)?.let { parcelFd ->
                parcelFd.close()
                pfdMap.delete(fd)
            }
        }
    }

    private fun getDisplayName(context: Context, uri: Uri): String {
        return context.contentResolver.query(
            uri,
            arrayOf(OpenableColumns.DISPLAY_NAME),
            null,
            null,
            null
        )?.use { cursor ->
            return if (cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val displayName = if (cursor.isNull(columnIndex)) null
                else cursor.getString(columnIndex)
                // A null name or an empty result gives "unknown"; otherwise every space becomes a
                // non-breaking space, so the returned name holds no plain spaces.
                displayName?.let { correctFileExtension(it).replace(' ', NBSP) } ?: "unknown"
            } else {
                "unknown"
            }
        } ?: "unknown"
    }

    private fun correctFileExtension(fileName: String): String {
        // When the first space comes after the first dot, the text between them is appended:
        // "clip.mp4 (1)" becomes "clip.mp4 (1).mp4".
        return if (fileName.indexOf('.') > 0 && fileName.indexOf(' ') > fileName.indexOf('.')) {
            fileName + fileName.substring(fileName.indexOf('.'), fileName.indexOf(' '))
        } else {
            fileName
        }
    }

    private fun getSafPath(context: Context, uri: Uri, openMode: String): String? {
        val displayName = getDisplayName(context, uri)
        // Only FileNotFoundException is caught and turned into null; other exceptions from the
        // resolver reach the caller.
        val descriptor: ParcelFileDescriptor? = try {
            context.contentResolver.openFileDescriptor(uri, openMode)
        } catch (ex: FileNotFoundException) {
            Log.w("ReadFileDescriptor", ex)
            return null
        }

        if (descriptor == null) {
            return null
        }

        // Stored by fd rather than closed here, so the descriptor stays open for native use.
        synchronized(pfdMap) { pfdMap.put(descriptor.fd, descriptor) }

        // For example, fd 57 and name a.mp3 give saf:57/a.mp3.
        return SAF_PREFIX + descriptor.fd + "/" + displayName
    }
}
