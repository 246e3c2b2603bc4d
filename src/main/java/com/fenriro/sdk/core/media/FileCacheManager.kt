/*
 * Keeps media copies in named subfolders of the app's internal files directory. Images are decoded
 * with power-of-two downsampling toward a size taken from the medium resolution and the current
 * aspect ratio, turned upright by their EXIF rotation and written as JPEG. Videos are copied byte
 * for byte. Lookup is by exact file name, and every folder access goes through getOrCreateDir,
 * which creates the folder on demand. Callers get a file Uri on success and Uri.EMPTY on most
 * failures, while resolveInDir keeps each written file inside its folder.
 */
package com.fenriro.sdk.core.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.util.Log
import androidx.exifinterface.media.ExifInterface
import com.fenriro.sdk.core.ResolutionTable
import com.fenriro.sdk.core.SizeResolver
import com.fenriro.sdk.core.extensions.openFileDescriptorOrNull
import java.io.File
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.io.IOException

class FileCacheManager(
    private val context: Context,
    private val mediaSizeResolver: SizeResolver,
    private val mediaResolutionProvider: ResolutionTable,
    private val aspectRatioProvider: AspectRatioProvider
) {

    /**
     * Worked example: a 4000x3000 image with a 1000x750 request gives halves of 2000x1500. The
     * loop doubles to 2, then 4, and stops because 1500/4 is below 750, so 4 is returned and the
     * bitmap decodes at 1000x750. Images already within the request keep a sample size of 1.
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int, reqHeight: Int,
    ): Int {
        // Raw height and width of image
        val (height: Int, width: Int) = options.run { outHeight to outWidth }
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {

            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= reqHeight &&
                halfWidth / inSampleSize >= reqWidth
            ) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    private fun decodeSampledBitmap(
        src: FileDescriptor,
        reqWidth: Int,
        reqHeight: Int
    ): Bitmap? {
        // Decodes the same descriptor twice. The first pass only fills outWidth and outHeight; the
        // second decodes pixels at the computed sample size. A null result means the pixels
        // couldn't be decoded.
        return BitmapFactory.Options().run {
            inJustDecodeBounds = true
            BitmapFactory.decodeFileDescriptor(src, null, this)

            inSampleSize = calculateInSampleSize(this, reqWidth, reqHeight)
            inJustDecodeBounds = false

            BitmapFactory.decodeFileDescriptor(src, null, this)
        }
    }

    /**
     * Deletes the folder's contents but keeps the folder. It returns false if any entry couldn't
     * be deleted, yet still tries the rest. A null listing or an empty folder counts as success.
     */
    private fun clearDirectory(dir: File): Boolean {
        var isSuccess = true
        dir.listFiles().let {
            if (it.isNullOrEmpty()) {
                Log.d("FileCacheManager", "Dir = $dir does not have subdirectories nor files to delete")
            } else {
                for (f in it) {
                    if (!f.deleteRecursively()) {
                        Log.w("FileCacheManager", "File $f is not deleted!")
                        isSuccess = false
                    }
                }
            }
        }
        return isSuccess
    }

    /**
     * Creates a directory with name [dir] in the Internal Storage.
     * @return null if the directory can't be found and is unable to be created
     */
    private fun getOrCreateDir(dir: String?): File? =
        File(context.filesDir, dir).let {
            // An existing path is returned as is. Otherwise mkdirs also creates missing parent
            // folders, and if that fails the result is null.
            if (it.exists() || it.mkdirs()) {
                it
            } else {
                null
            }
        }

    /**
     * Resolves [name] against [dir].
     * @return null if the resulting file does not lie inside [dir]
     */
    private fun resolveInDir(dir: File, name: String): File? {
        val file = File(dir, name)
        // Appending the separator stops a sibling such as "bg_sources2" from passing the prefix
        // check. A name like "../x" canonicalizes outside the folder and yields null.
        val dirPath = dir.canonicalPath + File.separator
        return if (file.canonicalPath.startsWith(dirPath)) file else null
    }

    /**
     * Scales bitmap extracted via [uri] to the nearest supported size using [mediumResolution]
     * for the resolution.
     * @param dirName A subdirectory used for caching exported photos
     */
    fun cacheImage(dirName: String, uri: Uri, originalDisplayName: String?): Uri =
        originalDisplayName?.let {
            // Normalizes the name: "a.png" becomes "a.jpg", and "a" with no dot becomes "a.jpg"
            // because substringBeforeLast keeps the whole string. "a.JPG" becomes "a.jpg" because
            // the suffix check is case-sensitive. A null name skips everything and yields
            // Uri.EMPTY.
            val jpgSuffix = ".jpg"
            if (it.endsWith(jpgSuffix)) it else originalDisplayName.substringBeforeLast(".") + jpgSuffix
        }?.run {
            getOrCreateDir(dirName)?.let { publicDir ->
                resolveInDir(publicDir, this)?.apply {
                    // Creates the file only if it is absent; an existing cache file is later
                    // overwritten by FileOutputStream.
                    createNewFile()

                    // When this yields null, the block is skipped, and the code below deletes the
                    // empty file and returns the source Uri.
                    context.openFileDescriptorOrNull(uri)?.use { pfd ->
                        val fileDesc = pfd.fileDescriptor

                        // The target size is the medium resolution fitted to the provider's aspect
                        // ratio. Decoding downsamples toward it by powers of two, with no further
                        // scaling.
                        val resolution = mediaResolutionProvider.mediumResolution
                        val size = mediaSizeResolver.getSizeForAspect(
                            resolution,
                            aspectRatioProvider.provide()
                        )

                        val resultBitmap = decodeSampledBitmap(
                            fileDesc,
                            reqWidth = size.width,
                            reqHeight = size.height
                        )

                        if (resultBitmap == null) {
                            // Reverting to the original uri
                            delete()
                            // This return, like the others inside these inline lambdas, leaves
                            // cacheImage itself.
                            return uri
                        } else {

                            // The EXIF tag is read from the same descriptor as the pixels, after
                            // decoding.
                            val readerForExif = ExifInterface(fileDesc)
                            val exifRotation: Int = readerForExif.rotationDegrees

                            val mediaBitmap = if (exifRotation != 0) {
                                Matrix().let {
                                    // rotate an image if it used to have the rotation in exif
                                    it.preRotate(exifRotation.toFloat())
                                    // Creates a rotated copy; for 90 or 270 degrees, width and
                                    // height swap in the result.
                                    Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.width, resultBitmap.height, it, false)
                                }
                            } else {
                                resultBitmap
                            }

                            // A write failure removes the partial file and returns Uri.EMPTY
                            // rather than the source Uri.
                            return try {
                                FileOutputStream(this).use { stream ->
                                    mediaBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream).also { stream.flush() }
                                }

                                Uri.fromFile(this)
                            } catch (ex: IOException) {
                                Log.w("FileCacheManager", ex)
                                delete()
                                Uri.EMPTY
                            }
                        }
                    }

                    // Reverting to the original uri
                    delete()
                    return uri
                }
            }

            // Reached only when the folder can't be created or the name resolves outside it,
            // because every path inside apply returns.
            Uri.EMPTY
        } ?: Uri.EMPTY

    /**
     * Returns the direct child whose name matches exactly. A null name, a missing folder or no
     * match gives null, and the folder is created as a side effect. The return inside run exits
     * the function.
     */
    fun findCachedFile(dirName: String, fileName: String?): File? {
        return fileName?.let { fName ->
            getOrCreateDir(dirName)?.let { d ->
                d.listFiles()?.run {
                    return find { it.name == fName }
                }
            }
            null
        }
    }

    /**
     * Empties the folder, creating it first if needed; the result of clearDirectory is discarded.
     */
    fun clearCacheDir(dirName: String) {
        getOrCreateDir(dirName)?.let(::clearDirectory)
    }

    /**
     * Copies the content unchanged under the given name, unlike cacheImage, which re-encodes and
     * renames to .jpg. A null name, a folder failure or a name resolving outside the folder gives
     * Uri.EMPTY.
     */
    fun copyUriToCache(dirName: String, uri: Uri, originalDisplayName: String?): Uri =
        originalDisplayName?.let {
            getOrCreateDir(dirName)?.let { publicDir ->
                resolveInDir(publicDir, originalDisplayName)?.run {
                    createNewFile()

                    try {
                        // A null stream is turned into an IOException so it takes the same cleanup
                        // path: the empty file is deleted and Uri.EMPTY is returned.
                        context.contentResolver.openInputStream(uri).use { input ->
                            FileOutputStream(this).use { output ->
                                input?.copyTo(output) ?: throw IOException("Cannot open $uri")
                            }
                        }

                        Uri.fromFile(this)
                    } catch (e: IOException) {
                        Log.w("FileCacheManager", e)
                        delete()
                        Uri.EMPTY
                    }
                }
            } ?: Uri.EMPTY
        } ?: Uri.EMPTY
}
