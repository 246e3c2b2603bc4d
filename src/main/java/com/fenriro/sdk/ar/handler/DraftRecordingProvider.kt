/*
 * Exposes the current draft's camera folder as recording storage. Chunks are the files in it whose
 * path ends in "mp4", and every method resolves the folder again through getOutputDirectory
 * instead of caching it. Reading a session lists those chunks, orders them with
 * mediaFileNameHelper.sortByDate, turns each into MediaInfo with extractDetails and wraps them in
 * a camera-mode Session with the draft's audio track. Space checks weigh the folder's free bytes
 * against the bitrate of the medium resolution. Saving a URI is handed to sessionSerializer.
 */
package com.fenriro.sdk.ar.handler

import android.content.Context
import android.net.Uri
import android.os.StatFs
import androidx.core.net.toFile
import com.fenriro.sdk.media.duration.emptyFilePredicate
import com.fenriro.sdk.media.duration.extractDetails
import com.fenriro.sdk.core.data.DraftHolder
import com.fenriro.sdk.core.data.DraftRepository
import com.fenriro.sdk.core.data.MediaMode
import com.fenriro.sdk.core.data.PanelController
import com.fenriro.sdk.core.data.Session
import com.fenriro.sdk.core.data.SessionStorage
import com.fenriro.sdk.core.extensions.isFileUri
import com.fenriro.sdk.core.media.AspectRatioProvider
import com.fenriro.sdk.core.media2.MediaDuration
import com.fenriro.sdk.core.media2.MediaFileNameHelper
import com.fenriro.sdk.core.media2.MediaInfo
import com.fenriro.sdk.core.media2.RecordingParams
import com.fenriro.sdk.core.ui.extensions.deleteInvalidFiles
import com.fenriro.sdk.core.ResolutionTable
import com.fenriro.sdk.core.SizeResolver
import java.io.File
import java.util.Stack
import java.util.concurrent.TimeUnit
import kotlin.math.floor

class DraftRecordingProvider(private val draftManager: DraftRepository, private val mediaFileNameHelper: MediaFileNameHelper, private val lastSessionProvider: PanelController, private val audioTrackHolder: DraftHolder, private val mediaSizeResolver: SizeResolver, private val mediaResolutionProvider: ResolutionTable, private val sessionSerializer: SessionStorage, private val context: Context, private val videoDurationExtractor: MediaDuration, private val aspectRatioProvider: AspectRatioProvider) :
        CameraStorage {
    // The current draft's camera folder (a null dir is the current draft's; getCurrentDraft makes a new draft).
    override fun getOutputDirectory(): File =
        draftManager.createStorage(null).cameraDirectory

    /**
     * The draft-folder session is pushed first, so it is popped last. A non-null firstPanel is
     * pushed last and comes out first, then secondPanel. Null panels are skipped, so the stack
     * holds one to three sessions.
     */
    override fun getRecordedChunks(): Stack<Session> {
        val chunks = Stack<Session>()
        chunks.push(retrieveSessionFromDraftFolder())
        lastSessionProvider.secondPanel?.let { chunks.push(it) }
        lastSessionProvider.firstPanel?.let { chunks.push(it) }
        return chunks
    }

    override fun getRecordedVideo(): Session = retrieveSessionFromDraftFolder()

    override fun saveVideo(uri: Uri) {
        if (uri.isFileUri()) {
            uri.toFile().delete()
        }
        sessionSerializer.importFromUri(uri)
    }

    override fun saveVideoWithMetadata(uri: Uri, metadata: List<String>) {
        sessionSerializer.importFromUriWithTags(uri, metadata)
    }

    /**
     * Free bytes become bits and are divided by the bitrate for the aspect-adjusted medium
     * resolution to get seconds, which are halved, floored and compared in milliseconds. Example:
     * 1,000,000,000 free bytes give 8,000,000,000 bits. At 4,000,000 per second that is 2000 s,
     * halved to 1000 s, so a request of up to 1,000,000 ms passes.
     */
    override fun hasEnoughSpace(neededTimeMs: Long, ratio: Float): Boolean {
        val draftFile = StatFs(getOutputDirectory().path)
        val availableBits = draftFile.availableBytes.toFloat() * 8
        val requestedMediaSize = mediaResolutionProvider.getMediumResolution()
        val videoSize = mediaSizeResolver.getSizeForAspect(requestedMediaSize, aspectRatioProvider.provide())
        // Only half of the free space is considered usable for recording
        val availableTimeSec = floor(availableBits / RecordingParams.videoBitrate(videoSize.width, videoSize.height, ratio) * 0.5f)
        return neededTimeMs <= TimeUnit.MILLISECONDS.convert(availableTimeSec.toLong(), TimeUnit.SECONDS)
    }

    /**
     * A file already in the folder, compared by File path, is left alone. Any other file is copied
     * under the same name, replacing a chunk of that name, and the source file is kept.
     */
    override fun addVideo(file: File) {
        val directory = getOutputDirectory()
        if (file.parentFile != directory) {
            file.copyTo(File(directory, file.name), overwrite = true)
        }
    }

    override fun removeLastVideo() {
        // Chunks are named by their recording time, so the newest one sorts last.
        val uris = listChunks().map { Uri.fromFile(it) }.toTypedArray()
        mediaFileNameHelper.sortByDate(uris).lastOrNull()?.toFile()?.delete()
    }

    override fun clearSession() {
        listChunks().forEach { it.delete() }
    }

    /**
     * A missing or unreadable folder makes listFiles return null, which gives an empty list. The
     * suffix test is on the whole path and does not include a dot.
     */
    private fun listChunks(): List<File> =
        getOutputDirectory().listFiles()?.filter { it.path.endsWith("mp4") } ?: emptyList()

    private fun retrieveSessionFromDraftFolder(): Session {
        val chunks = getOutputDirectory().listFiles()
                ?.filter { it.path.endsWith("mp4") }
                ?.toTypedArray()
                ?: emptyArray()
        val files = chunks.deleteInvalidFiles(emptyFilePredicate)
        val uris = files.map { Uri.fromFile(it) }.toTypedArray()
        val sortedUris = mediaFileNameHelper.sortByDate(uris)
        val chunksInfo = mutableListOf<MediaInfo>()
        sortedUris.forEach {
            // A chunk whose details cannot be extracted returns null and is dropped, so the
            // session may list fewer chunks than the folder holds, still in date order.
            it.extractDetails(context, videoDurationExtractor)?.also { mediaInfo -> chunksInfo.add(mediaInfo) }
        }
        return Session(MediaMode.CAMERA, chunksInfo, audioTrackHolder.draft)
    }

    companion object
}
