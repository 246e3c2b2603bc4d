/*
 * Holds the state of a video editing session. It turns picked media URIs into record ranges off
 * the main thread, tracks which draft is current and cleans it up, and relays export state from
 * the export holder. processSelectedResources cancels any earlier job, posts Loading, checks free
 * space against the expected slideshow duration, converts every URI in parallel, then posts
 * Success or Failure wrapped in ConsumableValue. Several paths release the thumbnail collector
 * cache when a session ends or an export starts. Construction starts the media content observer,
 * and onCleared stops it and resets camera settings.
 */
package com.fenriro.sdk.ve.flow

import android.content.Context
import android.net.Uri
import android.os.Parcelable
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.android.sdk.camera.CameraApi
import com.fenriro.sdk.media.duration.resetCameraSettings
import com.fenriro.sdk.ar.handler.CameraConfig
import com.fenriro.sdk.core.AppDispatchers
import com.fenriro.sdk.core.MediaType
import com.fenriro.sdk.core.ReadyCheck
import com.fenriro.sdk.core.ResolutionTable
import com.fenriro.sdk.core.SizeResolver
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftFiles
import com.fenriro.sdk.core.data.DraftHolder
import com.fenriro.sdk.core.data.DraftRepository
import com.fenriro.sdk.core.data.FileChecker
import com.fenriro.sdk.core.data.FileStatus
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.deleteCurrent
import com.fenriro.sdk.core.media.ImageLoader2
import com.fenriro.sdk.core.media.TrimmerMode
import com.fenriro.sdk.core.media2.MediaInfo
import com.fenriro.sdk.core.ui.ConsumableValue
import com.fenriro.sdk.core.ui.ScreenComponent
import com.fenriro.sdk.core.alertdialog.AlertDialogPresenter
import com.fenriro.sdk.core.ui.extensions.deleteRecursively
import com.fenriro.sdk.core.ui.extensions.deleteInvalidFiles
import com.fenriro.sdk.core.extensions.getMimeType
import com.fenriro.sdk.core.extensions.getMimeTypeFromMetadata
import com.fenriro.sdk.effect.index.VideoEditorUtils
import com.fenriro.sdk.editor.info.VideoRangeList
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.editor.info.toRecordRange
import com.fenriro.sdk.editor.model.EditorArgs
import com.fenriro.sdk.editor.model.ExtensionMode
import com.fenriro.sdk.editor.model.ThumbCollectorCache
import com.fenriro.sdk.editor.model.TimelineEditor
import com.fenriro.sdk.export.ExportResult2
import com.fenriro.sdk.export.ExportStateHolder
import com.fenriro.sdk.export.NoOpSuspendSink
import com.fenriro.sdk.export.SuspendSink
import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import com.fenriro.sdk.ve.flow.draft.SessionManager
import com.fenriro.sdk.ve.flow.mediaobserver.FlowCallback
import com.fenriro.sdk.veui.data.DataIoException
import com.fenriro.sdk.veui.data.DialogPresenter
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorStateHolder
import com.fenriro.sdk.veui.data.EditorStorage
import com.fenriro.sdk.veui.ui.BaseViewModel

import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.async

/**
 * ViewModel is responsible for storing Video Editor session's state.
 */
class VideoCreationViewModel(
    private val context: Context,
    private val sdkManager: CameraApi,
    private val mediaContentObserver: FlowCallback,
    val editorConfig: EditorConfig,
    cameraConfig: CameraConfig,
    // feature
    val coverProvider: ExtensionMode,
    val exportParamsHolder: EditorStateHolder,
    val musicEditorLauncher: DialogPresenter,
    private val exportFlowManager: ExportStateHolder,
    private val effectsRepository: TimelineEditor,
    private val sessionHelper: EditorStorage,
    private val sdkCompatibilityDetector: ReadyCheck,
    mediaSizeResolver: SizeResolver,
    mediaResolutionProvider: ResolutionTable,
    private val cameraAudioTrackHolder: DraftHolder,
    private val videoValidator: FileChecker,
    private val imageValidator: FileChecker,
    publishManager: SuspendSink,
    // alert
    val confirmationDialogProvider: AlertDialogPresenter,
    // draft
    private val draftManager: DraftRepository,
    val draftsContentProvider: ScreenComponent<Draft, FragmentActivity>,
    val sessionManager: SessionManager,
    private val imageToVideoMaker: ImageLoader2,
    private val thumbCollectorsCache: ThumbCollectorCache
) : BaseViewModel() {

    /**
     * Outcome of processSelectedResources: Loading is posted first, then exactly one Failure or
     * Success, unless cancelProcessing replaces it with a user Failure.
     */
    sealed class ProcessState {
        object Loading : ProcessState()

        /**
         * byUser is true only when cancelProcessing sets it. cause is set only by the coroutine
         * exception handler and stays null when no URI produced a range.
         */
        data class Failure(
            val cause: Throwable? = null,
            val byUser: Boolean
        ) : ProcessState()

        /**
         * Always holds at least one range, because an empty result becomes Failure instead.
         */
        data class Success(val videoRangeList: VideoRangeList) : ProcessState()
    }

    /**
     * Publishing is allowed unless a no-op publish manager is used
     */
    val isPublishAllowed: Boolean = publishManager !is NoOpSuspendSink

    /**
     * Has no initializer, so init must assign it; it forwards every value of
     * exportFlowManager.state.
     */
    val exportState: LiveData<ExportResult2?>
    /**
     * Read once from isRunning at construction and never updated afterwards.
     */
    val isExportAvailable: Boolean

    internal val sessionEntries: MutableLiveData<ConsumableValue<EditorArgs>> = MutableLiveData()

    /**
     * Written only inside this class. postValue is used from the IO coroutine and setValue from
     * cancelProcessing; outside code sees it only through processingStateLiveData.
     */
    private val processingState: MutableLiveData<ConsumableValue<ProcessState>> = MutableLiveData()
    val processingStateLiveData: LiveData<ConsumableValue<ProcessState>>
        get() = processingState

    /**
     * The coroutine started by processSelectedResources, kept so that a new call or
     * cancelProcessing can cancel it.
     */
    private var sessionJob: Job? = null

    /**
     * Checks Editor license
     */
    val isEditorLicensed: Boolean get() = EditorLicenseManager.license.supportsPip

    /**
     * Assigns the two vals that are declared without initializers; the observer is started before
     * any export state is mirrored.
     */
    init {
        mediaContentObserver.onStart()
        /**
         * Mirrors the latest export state.
         */
        exportState = MediatorLiveData<ExportResult2?>().also { liveData ->
            liveData.addSource(exportFlowManager.state, liveData::setValue)
        }
        isExportAvailable = exportFlowManager.isRunning()
    }

    /**
     * Undoes what construction and the session set up: camera settings are reset, the observer is
     * stopped and cached thumbnail collectors are released.
     */
    override fun onCleared() {
        super.onCleared()
        sdkManager.resetCameraSettings()
        mediaContentObserver.onStop()
        // The session's editors release their collectors with it; the next session makes its own.
        thumbCollectorsCache.release()
    }

    /**
     * Creates video ranges from the given videos.
     */
    fun createVideoRanges(videos: Array<Uri>, entryPoint: FlowScreen): List<VideoRecordRange> {
        // A URI is skipped when extractVideoInfo returns null, so the result can be shorter than
        // the input, and an empty array gives an empty list.
        val result = mutableListOf<VideoRecordRange>()
        videos.forEach {
            VideoEditorUtils.extractVideoInfo(it, context)?.let { it1 ->
                result.add(it1)
            }
        }
        // Sets the current draft again as current before the entry point is saved.
        val draft = draftManager.getCurrentDraft()
        draftManager.setCurrentDraft(draft)
        sessionManager.saveEntryPoint(entryPoint)
        return result
    }

    /**
     * checkNotNull throws IllegalStateException when no export params exist, so no listener is set
     * and the cache is not released in that case.
     */
    fun startExport(additionalExportData: Parcelable?) {
        val exportParams = exportParamsHolder.state
        checkNotNull(exportParams) { "Export params is null" }.also {
            it.additionalExportData = additionalExportData
            exportFlowManager.setListener(it)
        }
        thumbCollectorsCache.release()
    }

    /**
     * Replaces the current draft with a copy of the selected one and reloads the last session with
     * restore enabled.
     */
    fun selectDraft(selectedDraft: Draft) {
        val currentDraft = draftManager.observeCurrentDraft().value

        // The current draft is deleted only when it has a parent and its timestamp differs from
        // the selected draft's.
        currentDraft.parent?.let {
            if (!currentDraft.hasSameTimestamp(selectedDraft)) {
                draftManager.delete(currentDraft)
            }
        }

        // The copy becomes current, not the selected draft itself.
        val newDraft = draftManager.copy(selectedDraft)
        draftManager.setCurrentDraft(newDraft)
        setSessionActive(true)
    }

    /**
     * Clears the draft's media folders. The audio folder is the exception: the active audio
     * track's file is kept.
     */
    fun deleteDraftFiles(activeAudioTrackData: TrackData?) {
        draftManager.createStorage(null).run {
            moviesDirectory.deleteRecursively()
            // The predicate is true for every file except the one whose path matches the active
            // track's local URI. With a null track, the comparison is against null, so every audio
            // file matches.
            audioDirectory.listFiles()?.deleteInvalidFiles { file ->
                file.path != activeAudioTrackData?.localUri?.path
            }
            slideshowDirectory.deleteRecursively()
            cameraDirectory.deleteRecursively()
        }
        cameraAudioTrackHolder.draft = null
        // remove link to a parent draft
        val currentDraft = draftManager.observeCurrentDraft().value
        // Only a draft with a parent is saved again, as a copy whose parent is null.
        currentDraft.parent?.let {
            draftManager.save(currentDraft.copy(parent = null))
        }
        // Resets the stored entry point so the next flow starts from DEFAULT.
        sessionManager.saveEntryPoint(FlowScreen.DEFAULT)
        thumbCollectorsCache.release()
    }

    val activeAudioTrack: TrackData?
        get() = cameraAudioTrackHolder.draft

    /**
     * Converts picked URIs into record ranges on the IO dispatcher and reports the progress
     * through processingState.
     */
    fun processSelectedResources(uris: List<Uri>) {
        // Only one processing run is live at a time; starting a new one cancels the previous one.
        sessionJob?.cancel()

        // Any failure is reported as a failed processing state
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            processingState.postValue(ConsumableValue(ProcessState.Failure(throwable, false)))
        }
        sessionJob = viewModelScope.launch(AppDispatchers.getIoDispatcher() + exceptionHandler) {
            processingState.postValue(ConsumableValue(ProcessState.Loading))
            // A URI with no MIME type or an unknown media type maps to null, as does one that
            // fails its validator. Pictures are turned into video by imageToVideoMaker, and videos
            // are read with extractVideoInfo.
            val mediaContentProcessor: suspend (Uri) -> VideoRecordRange? = { uri ->
                when (uri.getMimeType(context)?.let { MediaType.fromMimeType(it) }) {
                    MediaType.PICTURE -> {
                        if (imageValidator.check(uri) != FileStatus.VALID_FILE) null
                        else {
                            imageToVideoMaker.loadFromUri(uri)?.toRecordRange()
                        }
                    }
                    MediaType.VIDEO -> {
                        if (videoValidator.check(uri) != FileStatus.VALID_FILE) null
                        else VideoEditorUtils.extractVideoInfo(uri, context)
                    }
                    else -> null
                }
            }

            // Each picture adds slideShowSourceVideoDurationMs, and every other type adds 0. For
            // example, three pictures and two videos at 3000 ms give 9000. This step reads MIME
            // types from metadata with an empty-string fallback, not with getMimeType.
            val videoRangesExpectedDuration = uris.fold(0L) { duration, uri ->
                duration + when (MediaType.fromMimeType(uri.getMimeTypeFromMetadata(context) ?: "")) {
                    MediaType.PICTURE -> editorConfig.slideShowSourceVideoDurationMs
                    else -> 0L
                }
            }
            // Throwing here goes to the exception handler before any conversion starts.
            if (!sessionHelper.hasEnoughSpace(videoRangesExpectedDuration)) {
                throw DataIoException()
            }

            // coroutineScope waits for every conversion. If one throws, its siblings are cancelled
            // and the error reaches the handler. awaitAll keeps the input order, and filterNotNull
            // drops the rejected URIs.
            val ranges: List<VideoRecordRange> = coroutineScope {
                uris.map { uri ->
                    async(AppDispatchers.getIoDispatcher()) { mediaContentProcessor(uri) }
                }.awaitAll().filterNotNull()
            }
            val resultProcessingState: ProcessState = if (ranges.isEmpty()) {
                ProcessState.Failure(byUser = false)
            } else {
                ProcessState.Success(VideoRangeList(ranges))
            }
            processingState.postValue(ConsumableValue(resultProcessingState))
        }
    }

    /**
     * Passes the ranges to the storage helper as the session's media sources.
     */
    fun setSessionVideoRanges(videoRanges: List<VideoRecordRange>) {
        sessionHelper.setMediaSources(videoRanges)
    }

    /**
     * Delegates to the session manager with the trimmed ranges and the optional camera audio
     * track.
     */
    fun setRecordRanges(recordRanges: List<VideoRecordRange>, cameraAudioTrackData: TrackData?) {
        sessionManager.addTrimmedCameraTrackToMusicEffects(recordRanges, cameraAudioTrackData)
    }

    /**
     * Delegates to the session manager with the untrimmed videos and the optional camera audio
     * track.
     */
    fun startSessionWithVideos(videos: List<MediaInfo>, cameraAudioTrackData: TrackData?) {
        sessionManager.addCameraTrackToMusicEffects(videos, cameraAudioTrackData)
    }

    /**
     * The write runs in a coroutine on viewModelScope. EmptyCoroutineContext adds nothing, so the
     * scope's own dispatcher is used.
     */
    fun setActiveAudioTrack(audioTrackData: TrackData?) {
        viewModelScope.launch(EmptyCoroutineContext) { cameraAudioTrackHolder.draft = audioTrackData }
    }

    fun cancelExport() {
        exportFlowManager.cancel()
    }

    /**
     * setValue posts synchronously, so this must be called on the main thread. The converter is
     * cleared after its job is cancelled.
     */
    fun cancelProcessing() {
        sessionJob?.cancel()
        imageToVideoMaker.clear()
        processingState.setValue(ConsumableValue(ProcessState.Failure(byUser = true)))
    }

    fun resetSession() {
        sessionHelper.clearTemporaryFiles()
    }

    /**
     * Resets effects, deletes the current draft, drops the camera audio track, then releases the
     * collector cache, all in one coroutine in that order.
     */
    fun discardLastSessionAndCreateNew() {
        viewModelScope.launch(EmptyCoroutineContext) {
            effectsRepository.reset()
            draftManager.deleteCurrent()
            cameraAudioTrackHolder.draft = null
            thumbCollectorsCache.release()
        }
    }

    fun completeExport() {
        exportFlowManager.start()
    }

    fun stopSession() {
        setSessionActive(false)
    }

    /**
     * Briefly makes the parent draft current so updateEntryPoint applies to it, then restores the
     * original draft. It does nothing when there is no parent.
     */
    fun updateSessionEntryPoint() {
        viewModelScope.launch(EmptyCoroutineContext) {
            val draft = draftManager.observeCurrentDraft().value
            draft.parent?.let { parent ->
                draftManager.setCurrentDraft(parent)
                sessionManager.updateEntryPoint()
                draftManager.setCurrentDraft(draft)
            }
        }
    }

    /**
     * true asks the session manager to restore the last session (selectDraft); false is passed by
     * stopSession.
     */
    private fun setSessionActive(shouldRestore: Boolean) {
        sessionManager.loadLastSession(shouldRestore)
    }

    /**
     * Checks for SDK compatibility
     */
    val isSdkCompatible: Boolean get() = sdkCompatibilityDetector.isReady()

    /**
     * Mode of the media item trimmer
     */
    var mode: TrimmerMode = TrimmerMode.NORMAL
}
