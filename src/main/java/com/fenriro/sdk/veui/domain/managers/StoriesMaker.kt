/*
 * Converts a still picture, either an in-memory bitmap or an image behind a content uri, into a
 * short slideshow video file and describes that file as a VideoRecordRange. Both loads switch into
 * the context of one private scope, turn any exception into a logged null result, and use the
 * configured slideshow duration. clear cancels that scope, after which further loads throw
 * cancellation instead of running.
 */
package com.fenriro.sdk.veui.domain.managers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.util.Log
import android.util.Pair
import android.util.Size
import com.fenriro.sdk.core.AppDispatchers
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.ResolutionTable
import com.fenriro.sdk.core.SizeResolver
import com.fenriro.sdk.core.isPortrait
import com.fenriro.sdk.core.extensions.openFileDescriptorOrNull
import com.fenriro.sdk.core.media.AspectRatioProvider
import com.fenriro.sdk.core.media.ImageLoader2
import com.fenriro.sdk.core.media.PickerSource
import com.fenriro.sdk.core.media2.MediaInfo
import com.fenriro.sdk.core.ui.ScaleFactor
import com.fenriro.sdk.decode.SlideShow
import com.fenriro.sdk.decode.SlideshowMaker
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorStorage
import image.metadata.exif.ExifRotationReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import java.io.File

internal class StoriesMaker(
    private val sessionHelper: EditorStorage,
    private val editorConfig: EditorConfig,
    private val mediaSizeResolver: SizeResolver,
    private val mediaResolutionProvider: ResolutionTable,
    private val aspectRatioProvider: AspectRatioProvider,
    private val context: Context,
) : ImageLoader2 {
    /**
     * Shared job for both loads; once clear cancels it, withContext on this context fails
     * immediately.
     */
    private val scope = CoroutineScope(AppDispatchers.getDefaultDispatcher())

    /**
     * Rounds odd sizes up by one, so 1081 becomes 1082, while even values pass through.
     */
    private fun makeEven(v: Int) = if (v % 2 == 1) v + 1 else v

    private suspend fun makeVideoFileFromPictureBitmap(bm: Bitmap, intoFile: File) {
        withContext(Dispatchers.Default) {
            // The target is the low resolution fitted to the provider's current aspect ratio, not
            // to the bitmap's own shape.
            val maxResolution = mediaResolutionProvider.lowResolution
            val dst = mediaSizeResolver.getSizeForAspect(maxResolution, aspectRatioProvider.provide())
            val slideshowBuilder = SlideShow.Builder(dst)

            slideshowBuilder.setDestFile(intoFile)
            slideshowBuilder.setAnimationEnabled(editorConfig.slideShowFromPhotoAnimationEnabled)
            slideshowBuilder.setPicture(bm, editorConfig.slideShowSourceVideoDurationMs)

            SlideshowMaker.buildSlideshow(slideshowBuilder.build())
        }
    }

    /**
     * Writes nothing when the uri cannot be opened or its bounds cannot be decoded; loadFromUri
     * relies on the missing file to return null.
     */
    private fun resizeUriToFile(uri: Uri, intoFile: File) {
        val pfd = context.openFileDescriptorOrNull(uri)

        pfd?.use { parcelFileDescriptor: ParcelFileDescriptor ->
            // First decode with inJustDecodeBounds=true to check dimensions
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.fileDescriptor, null, options)

            // A value of -1 in either bound means the header could not be decoded as an image.
            if (options.outHeight != -1 && options.outWidth != -1) {
                // Reads the EXIF rotation through a second descriptor that is closed right away; a
                // null result takes the unrotated branch below.
                val orientation =
                    context.openFileDescriptorOrNull(uri)?.use { descriptor ->
                        ExifRotationReader(descriptor.fileDescriptor).readRotation()
                    }

                val (width, height) =
                    when (orientation) {
                        // Quarter turns swap the axes: a 4001x3000 file rotated 90 gives width
                        // 3000 and height 4002.
                        90, 270 -> {
                            makeEven(options.outHeight) to makeEven(options.outWidth)
                        }
                        else -> {
                            makeEven(options.outWidth) to makeEven(options.outHeight)
                        }
                    }

                val aspect = AspectRatio(width.toDouble() / height)
                val maxResolution = mediaResolutionProvider.lowResolution
                val size: Size =
                    if (aspect.isPortrait() && width > maxResolution.size || height > maxResolution.size) {
                        mediaSizeResolver.getSizeForAspect(maxResolution, aspect)
                    } else {
                        Size(width, height)
                    }

                val slideshowBuilder = SlideShow.Builder(size)

                slideshowBuilder.setDestFile(intoFile)
                // The still-open descriptor itself is the slide, so the build must finish inside
                // this use block before the descriptor is closed.
                slideshowBuilder.setSlide(Pair(parcelFileDescriptor, editorConfig.slideShowSourceVideoDurationMs))
                slideshowBuilder.setAnimationEnabled(editorConfig.slideShowFromGalleryAnimationEnabled)

                SlideshowMaker.buildSlideshow(slideshowBuilder.build())
            }
        }

    }

    /**
     * Writes the video under the temp directory with the name getAssetsPath gives, and returns a
     * CAMERA record with the configured duration; any exception yields null.
     */
    override suspend fun loadFromBitmap(bitmap: Bitmap): MediaInfo? {
        val bitmapFile: File? = scope.coroutineContext.let {
            withContext(it) {
                try {
                    val resultPictureVideoFile = File(sessionHelper.getTempDirectory(), sessionHelper.getAssetsPath())
                    makeVideoFileFromPictureBitmap(bitmap, resultPictureVideoFile)
                    resultPictureVideoFile
                } catch (e: Exception) {
                    Log.e(TAG, "createVideo", e)
                    null
                }
            }
        }

        return bitmapFile?.let {
            // Rebuilds the file from its absolute path so the resulting uri is an absolute file
            // uri.
            val path = File(it.getAbsolutePath())
            VideoRecordRange(
                durationMs = editorConfig.slideShowSourceVideoDurationMs,
                speed = DEFAULT_SIZE,
                sourceUri = Uri.fromFile(path),
                type = PickerSource.CAMERA
            )
        }
    }

    /**
     * Writes under getRecordingFile with a name from serialize(uri), and returns a SLIDESHOW
     * record, or null when conversion threw or left no file.
     */
    override suspend fun loadFromUri(uri: Uri): MediaInfo? {
        val videoFile: File? = scope.coroutineContext.let {
            withContext(it) {
                try {
                    val resultVideoFile = File(sessionHelper.getRecordingFile(), sessionHelper.serialize(uri))
                    resizeUriToFile(uri, resultVideoFile)
                    resultVideoFile.takeIf { it.exists() }
                } catch (e: Exception) {
                    Log.e(TAG, "createVideo", e)
                    null
                }
            }
        }

        return videoFile?.let {
            val path = File(it.getAbsolutePath())
            VideoRecordRange(
                durationMs = editorConfig.slideShowSourceVideoDurationMs,
                speed = DEFAULT_SIZE,
                sourceUri = Uri.fromFile(path),
                type = PickerSource.SLIDESHOW
            )
        }
    }

    override fun clear() {
        // Cancels the shared job; after this the maker cannot run further loads.
        scope.coroutineContext.cancel()
    }

    private companion object {
        /**
         * ScaleFactor.X1 value passed as each record's speed.
         */
        private val DEFAULT_SIZE = ScaleFactor.X1.value
        private const val TAG = "StoriesMaker"
    }
}
