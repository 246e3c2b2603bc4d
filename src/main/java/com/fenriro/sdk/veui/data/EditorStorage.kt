package com.fenriro.sdk.veui.data

import android.content.ContentResolver
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.data.CacheDirectoryProvider
import com.fenriro.sdk.core.data.PanelController
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.effect.track.TrackInfo
import com.fenriro.sdk.veui.data.aspect.AspectSettings
import com.fenriro.sdk.veui.data.transition.TransitionData
import java.io.File
import java.nio.ByteBuffer

/**
 * Implementations must also satisfy CacheDirectoryProvider and PanelController, so one instance
 * serves all three roles.
 */
interface EditorStorage : CacheDirectoryProvider, PanelController {
    /**
     * Copies file from the Uri to the tempDirectory
     *
     * @param uri the uri of the file
     * @param tempDirectory temporary directory to copy data
     * @param contentResolver the content resolver to read the file
     */
    fun copyToFile(uri: Uri, tempDirectory: File, contentResolver: ContentResolver): Uri

    /**
     * Saves a bitmap to a file
     *
     * @param bitmap image to create from
     * @return Uri of the saved bitmap
     */
    fun saveBitmap(bitmap: Bitmap): Uri?

    /**
     * Load bitmap from a file
     *
     * @param uri image to load from
     * @return loaded Bitmap object
     */
    fun loadBitmap(uri: Uri): Bitmap

    /**
     * Clean up all temporary files
     */
    fun clearTemporaryFiles()

    fun applyAspectSettings(aspectSettings: AspectSettings?)

    /**
     * The result is nullable, so callers must handle the case where no settings are returned.
     */
    fun getAspectSettings(): AspectSettings?

    fun getOutputDirectory(): File?

    fun getTempDirectory(): File?

    fun getRecordingFile(): File

    fun convertMedia(mediaSource: VideoRecordRange): VideoRecordRange

    fun getAssetsPath(): String

    /**
     * Takes two start/end pairs: one places the track, the other selects the range within the
     * source. All four values share the Mks suffix.
     */
    fun buildSource(
        source: TrackData,
        startMks: Long,
        endMks: Long,
        sourceStartMks: Long,
        sourceEndMks: Long,
    ): TrackInfo

    fun serialize(value: Any): String

    fun isTempStorageAvailable(): Boolean

    fun setMediaSources(mediaSources: List<VideoRecordRange>)

    /**
     * overCommitPercent defaults to 1.0f for Kotlin callers only. Interface default arguments
     * produce no Java overloads, so Java callers must pass it explicitly.
     */
    fun hasEnoughSpace(estimateTimeMs: Long, overCommitPercent: Float = 1.0f): Boolean

    fun removeFilesMatching(matching: (File) -> Boolean)

    fun isWritable(): Boolean

    fun savePreviewForUuid(uuid: ParcelUuid, bitmap: Bitmap, isImage: Boolean): Uri?

    fun saveBitmapForUuid(uuid: ParcelUuid, bitmap: Bitmap, isImage: Boolean): Uri?

    fun loadPreview(uri: Uri): Bitmap

    /**
     * Like the other save methods, the result is null when nothing could be written.
     */
    fun saveByteBuffer(relativeCacheDirectoryPath: String, buffer: ByteBuffer): Uri?

    fun setMediaSourcesWithTransitions(
        mediaSources: List<VideoRecordRange>,
        transitions: List<TransitionData>,
        preserveAllTransitions: Boolean
    )
}
