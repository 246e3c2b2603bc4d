/*
 * Implements EditorStorage on top of draft storage directories. Bitmaps and GIF buffers go through
 * ObjectToFileManager, and media is copied into the movies directory. Editor state lives in one
 * session.txt file inside that directory and is read and written through SessionJsonSerializer.
 * That file holds several kinds of state (camera track, aspect settings, editor params, trimmer
 * params), so any reset first reads what must survive and writes it back after deleting the file.
 * Session access goes through getCacheDirectory, which creates the directory and the file on
 * demand.
 */
package com.fenriro.sdk.veui.data

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelUuid
import android.os.StatFs
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.core.net.toFile
import androidx.core.net.toUri
import com.fenriro.sdk.config.ObjectToFileManager
import com.fenriro.sdk.core.ResolutionTable
import com.fenriro.sdk.core.SizeResolver
import com.fenriro.sdk.core.data.DataException
import com.fenriro.sdk.core.data.DraftFiles
import com.fenriro.sdk.core.data.DraftHolder
import com.fenriro.sdk.core.data.DraftRepository
import com.fenriro.sdk.core.data.MediaMode
import com.fenriro.sdk.core.data.Session
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.UriConverter
import com.fenriro.sdk.core.data.Validatable
import com.fenriro.sdk.core.extensions.getMimeTypeFromMetadata
import com.fenriro.sdk.core.media.AspectRatioProvider
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.media.SerializableCameraTrackParams
import com.fenriro.sdk.core.media.UriInspector
import com.fenriro.sdk.core.media2.MediaFileNameHelper
import com.fenriro.sdk.core.media2.RecordingParams
import com.fenriro.sdk.core.ui.ScaleFactor
import com.fenriro.sdk.core.ui.extensions.deleteRecursively
import com.fenriro.sdk.core.ui.extensions.describeFile
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.editor.model.FileProcessor
import com.fenriro.sdk.editor.model.VideoParams
import com.fenriro.sdk.effect.track.TrackInfo
import com.fenriro.sdk.veui.data.aspect.AspectSettings
import com.fenriro.sdk.veui.data.transition.TransitionData
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.TrackType
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import kotlin.math.floor
import kotlin.math.min

/**
 * Every storage lookup calls createStorage(null) again on its factory; buildSource is the only
 * method that uses draftRepository instead of storageProviderFactory.
 */
internal class EditorSessionHelper(
    private val storageProviderFactory: DraftFiles,
    private val mediaFileNameHelper: MediaFileNameHelper,
    private val objectToFileManager: ObjectToFileManager,
    private val imageLoader: ImageLoader,
    private val mediaSizeResolver: SizeResolver,
    private val mediaResolutionProvider: ResolutionTable,
    private val audioTrackHolder: Lazy<DraftHolder>,
    private val uriHelper: UriConverter,
    private val context: Context,
    private val uriInspector: UriInspector,
    private val imageDataValidator: Validatable,
    private val fileProcessor: FileProcessor,
    private val draftRepository: DraftRepository,
    private val aspectRatioProvider: AspectRatioProvider
) : EditorStorage {

    /**
     * For content URIs the extension comes from the resolver's MIME type; for any other scheme it
     * is parsed from the URI string, e.g. a path ending in clip.mp4 gives mp4.
     */
    private fun ContentResolver.getFileExtension(uri: Uri): String? {
        return if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            MimeTypeMap.getSingleton().getExtensionFromMimeType(getType(uri))
        } else {
            MimeTypeMap.getFileExtensionFromUrl(uri.toString())
        }
    }

    private fun saveSession(track: SerializableCameraTrackParams?) =
        SessionJsonSerializer.saveCameraTrack(getCacheDirectory(), track)

    private fun readSessionData() =
        SessionJsonSerializer.loadCameraTrack(getCacheDirectory())

    private fun logSessionStructure() {
        val structure =
            storageProviderFactory.createStorage(null).storageDirectory.describeFile()
        Log.d(TAG, "Editor session file structure\n $structure")
    }

    override fun loadBitmap(uri: Uri): Bitmap =
        checkNotNull(imageLoader.loadBitmap(uri, true)) { "No bitmap at $uri" }

    /**
     * Always writes under the same fixed cover name as PNG at quality 100, with the final flag
     * false.
     */
    override fun saveBitmap(bitmap: Bitmap): Uri? =
        objectToFileManager.saveBitmap(
            COVED_PICTURE_CONVERTED_FILENAME,
            bitmap,
            Bitmap.CompressFormat.PNG,
            100,
            false
        )

    /**
     * Copying to ALPHA_8 keeps only the alpha channel and makes the copy mutable; checkNotNull
     * throws IllegalStateException when the loader returns null.
     */
    override fun loadPreview(uri: Uri): Bitmap =
        checkNotNull(imageLoader.loadBitmap(uri, true)) { "No bitmap at $uri" }
            .copy(Bitmap.Config.ALPHA_8, true)

    override fun savePreviewForUuid(uuid: ParcelUuid, bitmap: Bitmap, isPreview: Boolean): Uri? {

        // Converts any source config to ARGB_8888 before PNG encoding; the manager's last flag is
        // the negation of isPreview.
        val argb8888 = bitmap.copy(Bitmap.Config.ARGB_8888, false)
        return objectToFileManager.saveBitmap(
            uuid.toString(),
            argb8888,
            Bitmap.CompressFormat.PNG,
            100,
            !isPreview,
        )
    }

    /**
     * Unlike savePreviewForUuid, this encodes the bitmap as it is, in WEBP, with no config
     * conversion.
     */
    override fun saveBitmapForUuid(uuid: ParcelUuid, bitmap: Bitmap, isPreview: Boolean): Uri? {
        return objectToFileManager.saveBitmap(
            uuid.toString(),
            bitmap,
            Bitmap.CompressFormat.WEBP,
            100,
            !isPreview,
        )
    }

    override fun saveByteBuffer(id: String, buffer: ByteBuffer): Uri? {
        return objectToFileManager.saveGif(id, buffer)
    }


    /**
     * Copies the source into the output directory under a fresh timestamped .mp4 name and returns
     * the same range pointing at the copy; the trim fields stay unchanged.
     */
    override fun convertMedia(videoRange: VideoRecordRange): VideoRecordRange {
        Log.d(TAG, "Save video = $videoRange")
        val uri = copyVideoToSession(videoRange)
        logSessionStructure()
        return videoRange.copy(sourceUri = uri)
    }

    /**
     * The file name is a timestamp plus the detected extension, or has no suffix when none is
     * found; use closes both streams even if copying throws.
     */
    override fun copyToFile(uri: Uri, targetDir: File, contentResolver: ContentResolver): Uri {
        val fileName = contentResolver.run {
            val extension = getFileExtension(uri)
            val suffix = if (extension.isNullOrEmpty()) "" else ".$extension"
            mediaFileNameHelper.getCurrentTimestamp() + suffix
        }
        val outputFile = File(targetDir, fileName)
        contentResolver.openInputStream(uri)?.use { input ->
            outputFile.outputStream().use { output -> input.copyTo(output) }
        }
        return Uri.fromFile(outputFile)
    }

    override fun buildSource(
        trackData: TrackData,
        timeOnTimeline: Long,
        timeOnSourceFile: Long,
        durationMs: Long,
        maxDurationMs: Long
    ): TrackInfo {

        // The value from uriInspector.getSize is used as the track's own length in milliseconds
        // throughout this method.
        val maxDurationMsLong = uriInspector.getSize(trackData.localUri)

        // Worked example: durationMs 25000, maxDurationMs 10000 and a track length of 10000 give
        // 10000 % 10000 = 0, so (25000 + 0) / 10000 = 2.5, meaning the clip must play two and a
        // half times.
        val loopMultiplier = (durationMs + maxDurationMs % maxDurationMsLong).toDouble() / maxDurationMsLong

        // Repeat the audio into a longer file when it has to play more than once
        val sourceUri = if (imageDataValidator.isValid() && loopMultiplier > 1.0) {
            // Looping only happens when a MIME type can be read; otherwise the original URI is
            // kept.
            val mimeType = trackData.localUri.getMimeTypeFromMetadata(context)
            if (!mimeType.isNullOrEmpty()) {
                // The looped copy is written as WAV into the draft repository's storage directory,
                // named by the current timestamp.
                val outputFileName = mediaFileNameHelper.getCurrentTimestamp() + ".wav"
                val outputFile = File(
                    draftRepository.createStorage(null).storageDirectory, outputFileName
                )

                val fileResult = fileProcessor.mergeFiles(
                    trackData.localUri.toFile(),
                    outputFile,
                    loopMultiplier
                )
                // A null merge result falls back to the original track, so the code below sees no
                // replacement.
                fileResult?.toUri() ?: trackData.localUri
            } else {
                trackData.localUri
            }
        } else {
            trackData.localUri
        }
        // The length is measured again only when a looped file replaced the source; the URI
        // comparison tells the two cases apart.
        val newDuration = if (sourceUri != trackData.localUri) {
            uriInspector.getSize(sourceUri)
        } else {
            maxDurationMsLong
        }

        // first is the requested length and second the available source length; the effect is
        // clipped to the shorter one, e.g. a request of 25000 with an unlooped 10000 ms track
        // gives 10000.
        val horizon = kotlin.Pair(durationMs, newDuration)
        // Source and play URIs both point at the possibly looped file, while initialUri keeps the
        // original track; volume, timeline index and type are fixed.
        return EditorMusicEffect(
            uuid = ParcelUuid(trackData.id),
            sourceUri = sourceUri,
            effectDurationMs = min(horizon.first, horizon.second),
            startOnSourceMs = timeOnSourceFile,
            startOnTimelineMs = timeOnTimeline,
            volume = 1F,
            timelineIndex = 0,
            playUri = sourceUri,
            normalSpeedEffectDurationMs = min(horizon.first, horizon.second),
            equalizerEffect = null,
            sourceTitle = trackData.title,
            sourceDurationMs = horizon.second,
            waveData = null,
            type = TrackType.CAMERA_TRACK,
            initialUri = trackData.localUri,
        )
    }

    override fun serialize(hashCodeProducer: Any): String =
        mediaFileNameHelper.createHashedFileName(hashCodeProducer)

    /**
     * All three reads must happen before deleteSessionFile because they come from the session
     * file. Afterwards only the camera track, aspect settings and trimmer data are written back,
     * so the editor params are not restored.
     */
    override fun clearTemporaryFiles() {
        val track = readSessionData()
        val ar = getAspectSettings()
        val trimmer = SessionJsonSerializer.loadTrimmer(getCacheDirectory())
        deleteSessionFile()
        trimmer?.let {
            SessionJsonSerializer.saveTrimmer(getCacheDirectory(), it)
        }
        track?.let { saveSession(it) }

        applyAspectSettings(ar)
    }

    /**
     * The destination is the output directory plus a new timestamped .mp4 name; an existing file
     * at that path is overwritten.
     */
    private fun copyVideoToSession(media: VideoRecordRange): Uri {
        val outputUri = uriHelper
            .toUri(getOutputDirectory())
            .buildUpon()
            .appendPath(getAssetsPath())
            .build()
        media.sourceUri.toFile().copyTo(outputUri.toFile(), true)
        return outputUri
    }

    override fun applyAspectSettings(settings: AspectSettings?) {
        val s = getCacheDirectory()
        SessionJsonSerializer.saveAspect(s, settings)
    }

    /**
     * Stores the ranges as editor params with an empty transition list; speed is not stored, and
     * getFirstPanel sets it back to X1 when reading.
     */
    override fun setMediaSources(videoRanges: List<VideoRecordRange>) =
        SessionJsonSerializer.saveEditorParams(
            getCacheDirectory(),
            VideoParams(
                videoRanges.map {
                    VideoParams.VideoSourceParams(
                        it.sourceUri,
                        it.playFromMs,
                        it.playToMs,
                        it.durationMs,
                        it.rotation,
                        it.type
                    )
                },
                emptyList()
            )
        )

    /**
     * Uses the same mapping as setMediaSources but writes to the trimmer slot, keeping each
     * transition only as its provider class's simple name.
     */
    override fun setMediaSourcesWithTransitions(
        videoRanges: List<VideoRecordRange>,
        transitions: List<TransitionData>,
        shouldReset: Boolean,
    ) =
        SessionJsonSerializer.saveTrimmer(
            getCacheDirectory(),
            VideoParams(
                videoRanges.map {
                    VideoParams.VideoSourceParams(
                        it.sourceUri,
                        it.playFromMs,
                        it.playToMs,
                        it.durationMs,
                        it.rotation,
                        it.type
                    )
                },
                transitions.map { it.effectProvider.clazz.simpleName }
            )
        )

    /**
     * Only direct children of the output directory are tested; a null listing does nothing, and
     * File.delete does not remove non-empty directories.
     */
    override fun removeFilesMatching(verify: (File) -> Boolean) {
        getOutputDirectory().listFiles()?.forEach {
            if (verify(it)) File(it.absolutePath).delete()
        }
    }

    /**
     * The estimate assumes full HD scaled to the current aspect ratio, and counts only half the
     * free space as usable.
     */
    override fun hasEnoughSpace(estimateTimeMs: Long, bpsMultiplier: Float): Boolean {
        val fullHDResolution = mediaResolutionProvider.fullHdResolution
        val videoResolution = mediaSizeResolver.getSizeForAspect(
            fullHDResolution,
            aspectRatioProvider.provide()
        )
        val recordingParams = RecordingParams.videoBitrate(
            videoResolution.width,
            videoResolution.height,
            bpsMultiplier
        ).toLong()
        val availableBytes = StatFs(getOutputDirectory().path).availableBytes
        val availableBits: Float = ((availableBytes * 8).toFloat())
        // This evaluates as (bits / bitrate) * 0.5: 1,000,000,000 free bytes are 8e9 bits, which
        // at 8,000,000 bps is 1000 s, halved to 500 s, or 500000 ms below.
        val availableSpaceInSec = floor(availableBits / recordingParams * 0.5F).toLong()
        val availableSpaceInMs = TimeUnit.MILLISECONDS.convert(
            availableSpaceInSec,
            TimeUnit.SECONDS
        )
        val hasEnoughSpace = estimateTimeMs <= availableSpaceInMs
        return hasEnoughSpace
    }

    override fun getTempDirectory(): File =
        storageProviderFactory.createStorage(null).slideshowDirectory

    override fun getOutputDirectory(): File =
        storageProviderFactory.createStorage(null).moviesDirectory

    /**
     * The name comes from the current timestamp, so a caller must keep the returned value rather
     * than call again for the same file.
     */
    override fun getAssetsPath(): String =
        mediaFileNameHelper.getCurrentTimestamp() + ".mp4"

    override fun getAspectSettings(): AspectSettings? {
        val d = getCacheDirectory()
        return SessionJsonSerializer.loadAspect(d)
    }

    /**
     * Deleting the output directory also removes the session file, so the camera track is read
     * first and saved back afterwards; the result reports only that recursive delete.
     */
    override fun isWritable(): Boolean {
        val track = readSessionData()
        val isSuccessOutputClean = getOutputDirectory().deleteRecursively()
        deleteSessionFile()
        saveSession(track)
        return isSuccessOutputClean
    }

    override fun getRecordingFile(): File =
        storageProviderFactory.createStorage(null).cameraDirectory

    /**
     * Clears the recording directory and returns whether that recursive delete reported success.
     */
    override fun isTempStorageAvailable(): Boolean =
        getRecordingFile().deleteRecursively()

    /**
     * Returns the session file inside the output directory, not a directory, and creates both on
     * demand.
     */
    override fun getCacheDirectory(): File {
        if (!getOutputDirectory().exists()) {
            // If the output directory is missing while the session directory still holds a plain
            // file whose name is contained in session.txt, DataException is thrown instead of
            // recreating anything.
            val files = storageProviderFactory.createStorage(null).sessionDirectory.listFiles()
            val hasSessionFile = files?.any { it.isDirectory.not() && SESSION_FILE_NAME.contains(it.name) }
            if (hasSessionFile == true) {
                val errorMessage = "Cannot initialize session. Folder is not created."
                throw DataException(errorMessage)
            } else {
                getOutputDirectory().mkdirs()
            }
        }
        // An empty file is created only when absent, so stored session data survives repeated
        // calls.
        return File(getOutputDirectory(), SESSION_FILE_NAME).also {
            if (!it.exists()) {
                it.createNewFile()
            }
        }
    }

    /**
     * Deletes only the session file; because it goes through getCacheDirectory, the directory and
     * an empty file are created first if they are missing.
     */
    private fun deleteSessionFile(): Boolean =
        getCacheDirectory().delete()

    /**
     * Missing params return null without cleanup, while params with no sources return null and
     * also trigger clearTemporaryFiles, which drops the editor params but keeps the track, aspect
     * and trimmer data.
     */
    override fun getFirstPanel(): Session? {
        val params = SessionJsonSerializer.loadEditorParams(getCacheDirectory())
            ?: return null

        val result =
            params.sources
                .map {
                    VideoRecordRange(
                        sourceUri = it.sourceUri,
                        playFromMs = it.fromPositionMs,
                        playToMs = it.toPositionMs,
                        durationMs = it.durationMs,
                        rotation = it.rotation,
                        speed = ScaleFactor.X1.value,
                        type = it.type
                    )
                }
                .takeIf { it.isNotEmpty() }
                ?.let {
                    // The lazy audio holder is resolved only when a non-empty session is built,
                    // and its current draft becomes the music track.
                    Session(
                        type = MediaMode.EDITOR,
                        videoRecords = it,
                        musicTrack = audioTrackHolder.value.draft,
                    )
                }
        if (result == null) {
            clearTemporaryFiles()
        }
        return result
    }

    /**
     * Removes the trimmer data from the session file; getSecondPanel also calls it to discard
     * trimmer data that has no sources.
     */
    override fun showPanel() =
        SessionJsonSerializer.clearTrimmer(getCacheDirectory())

    /**
     * Mirrors getFirstPanel for the trimmer slot, except that empty sources clear only the trimmer
     * data.
     */
    override fun getSecondPanel(): Session? {
        val params = SessionJsonSerializer.loadTrimmer(getCacheDirectory())
            ?: return null
        val result =
            params.sources
                .map {
                    VideoRecordRange(
                        sourceUri = it.sourceUri,
                        playFromMs = it.fromPositionMs,
                        playToMs = it.toPositionMs,
                        durationMs = it.durationMs,
                        rotation = it.rotation,
                        speed = ScaleFactor.X1.value,
                        type = it.type
                    )
                }
                .takeIf { it.isNotEmpty() }
                ?.let {
                    Session(
                        type = MediaMode.TRIMMER,
                        videoRecords = it,
                        musicTrack = audioTrackHolder.value.draft,
                    )
                }
        if (result == null) {
            showPanel()
        }
        return result
    }

    companion object {
        private const val TAG = "EditorSessionHelper"
        private const val COVED_PICTURE_CONVERTED_FILENAME = "cover_picture_bitmap"
        /**
         * Used both as the session file's name and, through contains, to detect leftover session
         * files in the session directory.
         */
        private const val SESSION_FILE_NAME = "session.txt"
    }
}
