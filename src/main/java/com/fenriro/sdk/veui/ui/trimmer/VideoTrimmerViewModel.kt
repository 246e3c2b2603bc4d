/*
 * Runs the trimmer screen's editing state and mirrors it into the video and audio players. The
 * committed list of clips and the transitions between them live in one LiveData pair. Every write
 * to that pair goes through a mediator that reconfigures the player, and transition previews and
 * reorder drafts pass through the same path without becoming the committed list. handleAction
 * switches between idle, trimmer, thumbs, transitions and cancel modes; most methods branch on the
 * resulting actionState. Player progress callbacks then drive audio sync, the index of the clip
 * under the playhead and the thumbnail windows requested from two lazily created collectors.
 * setVideoRanges and the thumbnail parameter setters must run before thumbnails or playback can
 * show anything.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.ParcelUuid
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.util.Range
import android.util.Size
import android.view.SurfaceHolder
import androidx.core.net.toFile
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.MediaType
import com.fenriro.sdk.core.OutputResolution
import com.fenriro.sdk.core.PerformanceClass
import com.fenriro.sdk.core.PerformanceSource
import com.fenriro.sdk.core.ResolutionTable
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.SizeResolver
import com.fenriro.sdk.core.AppDispatchers
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.data.DraftRepository
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.FileChecker
import com.fenriro.sdk.core.data.MediaPlayer
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.VideoMetadataReader
import com.fenriro.sdk.core.effect.Effect3 as TransitionVisualEffect
import com.fenriro.sdk.core.effect.EffectInfo2
import com.fenriro.sdk.effects.timeline.VisualEffect
import com.fenriro.sdk.core.media.GalleryMediaContract
import com.fenriro.sdk.core.media.PickerSource
import com.fenriro.sdk.core.media.TrimmerMode
import com.fenriro.sdk.core.media2.MediaDuration as DurationExtractor
import com.fenriro.sdk.core.media2.MediaType as MediaContentType
import com.fenriro.sdk.core.media2.MediaFileNameHelper
import com.fenriro.sdk.core.ui.ConsumableValue
import com.fenriro.sdk.core.ui.ScreenComponent
import com.fenriro.sdk.core.alertdialog.AlertDialogPresenter
import com.fenriro.sdk.effect.index.ItemIndex
import com.fenriro.sdk.decode.VideoExporter
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.editor.info.playDurations
import com.fenriro.sdk.editor.info.totalPlayDuration
import com.fenriro.sdk.effects.timeline.TimedEffect
import com.fenriro.sdk.effect.registry.EffectRegistry
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider
import com.fenriro.sdk.player.PlayerError
import com.fenriro.sdk.player.VideoPlayer
import com.fenriro.sdk.editor.model.ThumbCollectorCache
import com.fenriro.sdk.editor.model.TrimRule
import com.fenriro.sdk.editor.model.TrimmerAction
import com.fenriro.sdk.editor.model.TrimmerParams
import com.fenriro.sdk.editor.state.AspectViewModel
import com.fenriro.sdk.ve.media.MediaSourceFactory
import com.fenriro.sdk.ve.thumbs.ThumbCollector
import com.fenriro.sdk.ve.thumbs.ThumbConsumer
import com.fenriro.sdk.ve.thumbs.ThumbRequestParams
import com.fenriro.sdk.ve.thumbs.ThumbsHandler
import com.fenriro.sdk.ve.thumbs.ThumbHandler
import com.fenriro.sdk.veui.data.EditorAspectSettings
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorEffectConverter
import com.fenriro.sdk.veui.data.EditorStorage
import com.fenriro.sdk.veui.data.DataIoException
import com.fenriro.sdk.veui.data.InvalidArgumentException
import com.fenriro.sdk.veui.data.InvalidInputException
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.aspect.AspectRatioRepository
import com.fenriro.sdk.veui.data.aspect.AspectSettings
import com.fenriro.sdk.veui.data.transition.EmptyTransitionProvider
import com.fenriro.sdk.veui.data.transition.TransitionData
import com.fenriro.sdk.veui.data.transition.TransitionEffect
import com.fenriro.sdk.veui.ui.BaseViewModel
import com.fenriro.sdk.veui.ui.PlaybackState
import com.fenriro.sdk.veui.ui.widget.TrimmerView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineVideoContainerView
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToLong
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Drives the video trimmer screen: timeline and trimmer thumbnails, playback and audio sync,
 * clip operations (split, delete, rotate, reorder, trim), aspect and transition selection,
 * and the final export of the edited ranges.
 */
class VideoTrimmerViewModel(
    private val context: Context,
    private val videoDecoderFactory: MediaSourceFactory,
    private val editorSessionHelper: EditorStorage,
    private val draftManager: DraftRepository,
    val editorConfig: EditorConfig,
    private val mediaSizeResolver: SizeResolver,
    private val mediaResolutionProvider: ResolutionTable,
    private val mediaContentProvider: ScreenComponent<List<Uri>, Fragment>,
    private val audioPlayer: MediaPlayer,
    videoValidator: FileChecker,
    val confirmationDialogProvider: AlertDialogPresenter,
    private val aspectsProvider: AspectRatioRepository,
    private val hardwareClassProvider: PerformanceSource,
    private val vibrator: Vibrator,
    val timelineDurationFormatter: DurationFormatter,
    private val sessionProvider: AspectViewModel,
    private val videoPlayer: VideoPlayer,
    private val durationHelper: ItemIndex,
    private val audioDurationExtractor: DurationExtractor,
    private val videoDurationExtractor: DurationExtractor,
    val recordingAllowed: Boolean,
    private val thumbCollectorsCache: ThumbCollectorCache
) : BaseViewModel() {

    /**
     * Null until setTimelineThumbsParams runs; while it is null, timeline thumbnail requests and
     * visible-range updates return early.
     */
    private var timelineThumbsConfig: ThumbRequestParams.ThumbsConfig? = null
    /**
     * Created by initTrimmerThumbs on entering the trimmer, and released when returning to Idle
     * from the trimmer or in releaseResources.
     */
    private var trimmerThumbsHandler: ThumbsHandler? = null
    /**
     * Set by setTrimmerThumbsParams; while it is null, updateTrimmerThumbs creates the handler but
     * requests nothing.
     */
    private var trimmerThumbsConfig: ThumbRequestParams.ThumbsConfig? = null
    /**
     * Non-null only while large clips are being re-encoded; cancelExport interrupts the thread and
     * clears this field.
     */
    private var exportThread: ExportThread? = null

    /** The range opened in the trimmer, as it was before editing. */
    var activeVideoRecordRange: VideoRecordRange? = null
        private set

    /** The range being edited in the trimmer. */
    private var trimRange: VideoRecordRange? = null
    private var fromDraftRestore = false
    /**
     * Index of the clip under the playhead, taken from player progress. Reorder moves and
     * selection also write it. applyAction and insertRanges act on this index rather than on
     * selectedRange, and reorderItems checks the item at it.
     */
    private var selectedIndex: Int = 0
    private var rangesInitialized = false
    /**
     * Assigned as soon as a non-null track is configured, even if reading its duration then fails;
     * it is passed on in every export Success.
     */
    private var audioTrackData: TrackData? = null
    /**
     * Each saveSession cancels the previous job, so only the latest write of the media sources is
     * left to finish.
     */
    private var saveSessionJob: Job? = null
    /**
     * The transition being edited on the transitions screen. It only enters the committed
     * transition list through applyTransition.
     */
    private var pendingTransition: TransitionData? = null
    private var timelineThumbsHandler: ThumbsHandler? = null

    /**
     * Limits read from editorConfig. Its minimum and maximum durations bound the trimmer window
     * and the Done check in isDurationInRange.
     */
    val trimRule = TrimRule(
        editorConfig.maxTotalVideoDurationMs,
        editorConfig.minTotalVideoDurationMs,
        editorConfig.trimmerMinSourceVideoDurationMs
    )
    /**
     * Copies taken by setVideoRanges for hasChanges. After a session restore this list is empty,
     * so any non-empty clip list counts as changed.
     */
    private var initialVideoRanges: List<VideoRecordRange> = emptyList()
    /**
     * Zoom factor of the timeline from setTimelineThumbsParams; calculateVisibleRanges divides the
     * window size by it.
     */
    private var timelineScale: Double = 1.0

    /**
     * Each metadata result is wrapped so an observer handles it once.
     */
    private val timelineThumbsMetaData = MutableLiveData<ConsumableValue<ThumbCollector.ResultVideoThumbsMeta>>()
    val timelineThumbsMeta: LiveData<ConsumableValue<ThumbCollector.ResultVideoThumbsMeta>> = timelineThumbsMetaData

    /**
     * With replay 1 and DROP_OLDEST, late collectors still get the latest bitmaps, and tryEmit
     * never fails for lack of buffer space.
     */
    private val timelineThumbsFlow = MutableSharedFlow<Map<ParcelUuid, List<Bitmap?>>>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val timelineThumbs: SharedFlow<Map<ParcelUuid, List<Bitmap?>>>
        get() = timelineThumbsFlow.asSharedFlow()

    /**
     * Receives results from the timeline ThumbCollector. Metadata is published first, then the
     * playhead position is re-sent.
     */
    private val timelineThumbListener = object : ThumbConsumer {
        override fun onMetaReady(result: ThumbCollector.ResultVideoThumbsMeta) {
            timelineThumbsMetaData.value = ConsumableValue(result)
            // Assigning the same value still notifies observers, so the playhead is redrawn
            // against the new thumbs metadata; before any position there is no playhead to redraw.
            playbackPosition.value?.let { playbackPosition.value = it }
        }

        override fun onThumbsReady(data: Map<ParcelUuid, List<Bitmap?>>) {
            timelineThumbsFlow.tryEmit(data)
        }
    }

    /**
     * Receives results from the trimmer ThumbCollector. The first metadata fixes the initial trim
     * window and the TrimmerParams the trimmer view is built from.
     */
    private val trimmerThumbListener = object : ThumbConsumer {
        override fun onMetaReady(result: ThumbCollector.ResultVideoThumbsMeta) {
            // The window starts at the clip's trim start and is capped at the maximum duration.
            // For example, playFrom 2000, playTo 90000 and max 60000 give 2000..62000. Without a
            // trim range it is 0..max.
            val window = trimRange?.let { range ->
                Range(range.playFromMs, min(range.playToMs, range.playFromMs + trimRule.maxVideoDurationMs))
            } ?: Range(0L, trimRule.maxVideoDurationMs)
            // The window is applied to trimRange and the player before the params are published,
            // so the view and playback start from the same range.
            updateTrimWindow(window)

            // Durations are converted to microseconds for the view, so a 3000 ms minimum becomes
            // 3,000,000 µs.
            val trimmerParams = TrimmerParams(
                result.totalDurationMicroSec,
                TimeUnit.MILLISECONDS.toMicros(trimRule.minVideoDurationMs),
                result.totalThumbsCount,
                getMaxWindowDuration(),
                window,
                result.durationScreenScaleMicroSec,
                activeVideoRecordRange?.sourceUri ?: Uri.EMPTY,
                result.videoRangesThumbsMeta.first().lastThumbRemainderPart
            )
            trimmerParamsData.value = ConsumableValue(trimmerParams)
        }

        override fun onThumbsReady(data: Map<ParcelUuid, List<Bitmap?>>) {
            // The trimmer shows one source, so only the first entry's bitmaps are emitted; if
            // there is none, an empty list is emitted.
            trimmerThumbsFlow.tryEmit(data.entries.firstOrNull()?.value ?: emptyList())
        }
    }

    private val trimmerParamsData = MutableLiveData<ConsumableValue<TrimmerParams>>()
    val trimmerParams: LiveData<ConsumableValue<TrimmerParams>> = trimmerParamsData

    /**
     * Same buffering as timelineThumbsFlow: the latest list is replayed, and tryEmit never fails.
     */
    private val trimmerThumbsFlow = MutableSharedFlow<List<Bitmap?>>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val trimmerThumbs: SharedFlow<List<Bitmap?>>
        get() = trimmerThumbsFlow.asSharedFlow()

    /**
     * The committed clips and transitions, starting empty. Every assignment reaches the player
     * through videoRangesWithTransitions.
     */
    private val videoRangesData = MutableLiveData(
        Pair(emptyList<VideoRecordRange>(), emptyList<TransitionData>())
    )
    /**
     * Two clipped clips and one transition for the transition preview; the player receives them,
     * but videoRangesWithTransitions keeps its value.
     */
    private val transitionPreviewData = MutableLiveData<Pair<List<VideoRecordRange>, List<TransitionData>>>()
    /**
     * Working copy of the clip order while reordering, always without transitions; applyReorder
     * commits it.
     */
    private val reorderData = MutableLiveData<Pair<List<VideoRecordRange>, List<TransitionData>>>()

    /**
     * Only videoRangesData changes this mediator's value. Preview and reorder data only
     * reconfigure the player. As with any MediatorLiveData, the sources are followed only while
     * the mediator has an active observer.
     */
    val videoRangesWithTransitions = MediatorLiveData<Pair<List<VideoRecordRange>, List<TransitionData>>>().apply {
        addSource(videoRangesData) { pair ->
            updatePlayer(pair.first, pair.second)
            value = pair
        }
        addSource(transitionPreviewData) { pair -> updatePlayer(pair.first, pair.second) }
        addSource(reorderData) { pair -> updatePlayer(pair.first, pair.second) }
    }

    /**
     * The clip highlighted in the UI. It can be null, and it can differ from the clip at
     * selectedIndex.
     */
    private val selectedRangeData = MutableLiveData<VideoRecordRange?>(null)
    val selectedRange: LiveData<VideoRecordRange?> = selectedRangeData

    /**
     * Position in milliseconds on the whole timeline. In the trimmer it is the position within the
     * trimmed source clip.
     */
    val playbackPosition = MutableLiveData<Long>()
    /**
     * Current screen mode; the is*State helpers and updateDurations read it.
     */
    val actionState = MutableLiveData<Action>(Action.Idle)
    /**
     * DurationResult from updateDurations, published on every action change and edit.
     */
    val durationResult = MutableLiveData<DurationResult>()
    val playbackState = MutableLiveData(PlaybackState.PAUSED)

    /**
     * Player callbacks. Progress feeds audio sync, clip selection and thumbnail windows; errors
     * are forwarded to the UI.
     */
    private val playerListener = object : VideoPlayer.PlayerListener {
        override fun onProgress(position: Int) {
            val timelinePosition = position.toLong()
            // In the trimmer the player holds only the trimmed clip, so its progress is relative
            // to the trim start. For example, playFrom 2000 and progress 500 give 2500.
            val absolutePosition = if (isTrimmerState()) {
                (trimRange?.playFromMs?.toInt() ?: 0) + timelinePosition
            } else {
                timelinePosition
            }
            // syncAudioPlayback compares the new progress against the previous playbackPosition,
            // so it must run before playbackPosition is overwritten below.
            viewModelScope.launch(AppDispatchers.getMainDispatcher()) {
                syncAudioPlayback(timelinePosition)
                setupWindowFromCurrentPosition(timelinePosition)
                playbackPosition.value = absolutePosition
            }
            // Thumbnail windows are requested right away, without waiting for the main-thread
            // coroutine above.
            if (isTrimmerState()) {
                updateTrimmerVisibleRanges(absolutePosition)
            } else {
                updateTimelineVisibleRanges(absolutePosition)
            }
        }

        override fun onError(error: PlayerError) {
            Log.e(TAG, "Playback error: $error")
            // postValue is used because the thread this callback arrives on is not assumed to be
            // the main thread.
            playbackErrorData.postValue(ConsumableValue(error))
        }
    }

    private val playbackErrorData = MutableLiveData<ConsumableValue<PlayerError>>()
    val playbackError: LiveData<ConsumableValue<PlayerError>> = playbackErrorData

    /**
     * Holds which clip operation (delete or split) was refused, so the UI can report it once.
     */
    private val clipOperationErrorData = MutableLiveData<ConsumableValue<ClipOperation>>()
    val clipOperationError: LiveData<ConsumableValue<ClipOperation>> = clipOperationErrorData

    /**
     * Carries Started, then Success or Failure of the Done flow; cancelExport with notify also
     * posts a Failure here.
     */
    val exportResult = MutableLiveData<ConsumableValue<ExportState>>()

    /**
     * Rotation of the clip open in the trimmer, set by setActiveRecord.
     */
    private val trimRotationData = MutableLiveData<Rotation?>()
    val trimRotation: LiveData<Rotation?> = trimRotationData

    /** Duration of the configured audio track; -1 until a track is configured. */
    private var audioDurationMs: Long = -1L

    /**
     * True while the clip count is below maxMediaSources. For example, with a limit of 10 it is
     * true at 9 clips and false at 10.
     */
    val canAddMoreVideos: LiveData<Boolean> = videoRangesWithTransitions.map { pair ->
        pair.first.size < editorConfig.maxMediaSources
    }

    /**
     * Built during construction from the session's aspect, which runs sessionProvider.execute()
     * before the first list exists.
     */
    private val aspectsData = MutableLiveData(buildSessionAspectItems())
    val aspects: LiveData<List<CheckableData<AspectSettings>>> = aspectsData

    /**
     * Keeps the player surface at the checked aspect, fitted into full HD. A list with nothing
     * checked leaves the surface unchanged.
     */
    private val aspectsObserver = Observer<List<CheckableData<AspectSettings>>> { items ->
        val settings = items.firstOrNull { it.checked }?.data
        if (settings != null) {
            val resolution = mediaResolutionProvider.fullHdResolution
            val size = mediaSizeResolver.getSizeForAspect(resolution, settings.aspectRatio)
            videoPlayer.setSurfaceSize(size)
        }
    }

    /**
     * The empty provider comes first and starts checked, followed by every registered transition
     * effect.
     */
    private val transitionsData = MutableLiveData(buildTransitionItems())
    val transitions: LiveData<List<CheckableData<TransitionEffectProvider<EffectInfo2>>>> = transitionsData

    /**
     * Rebuilt on each reorderData change, with the item at selectedIndex checked. Because moveClip
     * sets selectedIndex before publishing, the moved item stays checked.
     */
    val reorderItems = MediatorLiveData<List<CheckableData<VideoRecordRange>>>().apply {
        addSource(reorderData) { pair ->
            value = pair.first.mapIndexed { index, range -> CheckableData(range, index == selectedIndex) }
        }
    }

    /**
     * observeForever is used because no lifecycle owner exists here; onCleared removes the
     * observer.
     */
    init {
        aspects.observeForever(aspectsObserver)
    }

    /**
     * Looks up the committed clip by id and plays it alone, without transition tracks. If it is no
     * longer in the list, nothing happens.
     */
    private fun playActiveRecord() {
        val activeRecord = getVideoRanges().firstOrNull { it.mediaId == activeVideoRecordRange?.mediaId } ?: return
        videoPlayer.setOverlays(listOf(activeRecord))
        videoPlayer.setTracks(emptyList())
        startPlayback()
        updateTrimmerThumbs()
    }

    /**
     * Stops playback and any earlier export first. Clips are re-encoded on a background thread
     * only for slow devices with oversized clips; otherwise the current clips are saved and
     * reported as Success at once.
     */
    private fun startExport() {
        pausePlayback()
        cancelExport(false)
        if (shouldExportLargeVideos()) {
            val thread = ExportThread()
            thread.start()
            exportThread = thread
        } else {
            saveDraft()
            editorSessionHelper.setMediaSources(getVideoRanges())
            exportResult.value = ConsumableValue(ExportState.Success(getVideoRanges(), audioTrackData))
        }
    }

    /**
     * Re-selecting the checked aspect lets Original recompute its ratio from the current clips.
     * The choice is not stored while in Cancel mode.
     */
    private fun applyCheckedAspect() {
        val checked = (aspects.value ?: emptyList()).firstOrNull { it.checked } ?: return
        selectAspect(checked.data)
        if (!isCancelState()) {
            saveSelectedAspect()
        }
    }

    /**
     * Requests every clip over its whole source range (0..durationMs). Only in Idle is a window
     * around the playhead then requested, since other modes drive their own windows.
     */
    private fun updateTimelineThumbs() {
        val config = timelineThumbsConfig ?: return
        initTimelineThumbs()
        val sources = getVideoRanges().map { range ->
            ThumbRequestParams.ThumbVideoRequestParams(range.mediaId, range.sourceUri, 0L..range.durationMs)
        }
        val params = ThumbRequestParams(config, sources)
        timelineThumbsHandler?.requestThumbs(params)
        if (isIdleState()) {
            updateTimelineVisibleRanges(playbackPosition.value ?: 0L)
        }
    }

    /**
     * The handler is created before the config check, so it exists even before the trimmer view
     * reports its sizes. Without a trim range, all clips are requested.
     */
    private fun updateTrimmerThumbs() {
        initTrimmerThumbs()
        val config = trimmerThumbsConfig ?: return
        val ranges = trimRange?.let { listOf(it) } ?: getVideoRanges()
        val sources = ranges.map { range ->
            ThumbRequestParams.ThumbVideoRequestParams(range.mediaId, range.sourceUri, 0L..range.durationMs)
        }
        val params = ThumbRequestParams(config, sources)
        trimmerThumbsHandler?.requestThumbs(params)
        if (isTrimmerState()) {
            updateTrimmerVisibleRanges(playbackPosition.value ?: 0L)
        }
    }

    /** Maps a playback position to a position within the looped audio track. */
    private fun computeAudioPosition(position: Long, range: VideoRecordRange? = getRangeForAudio()): Long {
        // With no reference clip, the offset is 0 and the audio follows the playback position
        // directly.
        val offset = if (range != null) {
            val preceding = getVideoRanges().takeWhile { it.mediaId != range.mediaId }
            val counted = preceding.filter {
                // In the trimmer only preceding camera ranges are counted, and the trim start is
                // added. On the timeline the preceding non-camera ranges are subtracted. For
                // example, with a 4000 ms gallery clip before a camera clip, timeline position
                // 5000 gives audio 1000.
                if (isTrimmerState()) it.type == PickerSource.CAMERA else it.type != PickerSource.CAMERA
            }
            val total = counted.playDurations().sum()
            // In the trimmer, the preceding camera clips and the trim start add up. For example,
            // 3000 ms of earlier camera clips, a trim start of 1000 and position 500 give 4500.
            if (isTrimmerState()) {
                total + (trimRange?.playFromMs?.toInt() ?: 0)
            } else {
                -total
            }
        } else {
            0L
        }
        val audioPosition = offset + position
        // Positions at or past one track length wrap around. For example, a 10000 ms track at
        // position 23000 plays from 3000.
        return if (audioPosition / audioDurationMs >= 1L) abs(audioPosition % audioDurationMs) else audioPosition
    }

    /** Computes for each range the part that falls into the thumbs window around [position]. */
    private fun calculateVisibleRanges(
        position: Long,
        config: ThumbRequestParams.ThumbsConfig,
        ranges: List<VideoRecordRange>,
        isTrimmer: Boolean
    ): List<LongRange> {
        // On the timeline, zooming in narrows the window; the trimmer ignores the zoom.
        val scale = if (!isTrimmer) 1.0 / timelineScale else 1.0
        // The screen duration is floored at 60000 ms and then widened by half on each side. For
        // example, 10000 ms at zoom 2 gives 5000, raised to 60000, so the window spans 90000 ms
        // before and after the position.
        val halfWindow = (ceil(editorConfig.trimmerTimelineOneScreenDurationMs * scale).toLong().coerceAtLeast(60000L) * 1.5F).roundToLong()
        val windowStart = position - halfWindow
        val windowEnd = position + halfWindow
        // Running start of each clip on the timeline, advanced by each clip's play duration.
        var offset = 0L
        return ranges.map { range ->
            val rangeEnd = if (isTrimmer) range.durationMs else range.playDuration + offset
            // Clips outside the window get EMPTY rather than being dropped, so results stay
            // index-aligned with the clips.
            val visibleRange = if (rangeEnd >= windowStart && offset <= windowEnd) {
                val start = windowStart.coerceAtLeast(offset) - offset
                val end = windowEnd.coerceAtMost(rangeEnd) - offset
                // Timeline results are shifted into source time. For example, a clip at offset
                // 8000 with playFrom 1000 that overlaps from its start gets a range starting at
                // 1000.
                val sourceOffset = if (isTrimmer) 0L else range.playFromMs
                LongRange(start + sourceOffset, end + sourceOffset)
            } else {
                LongRange.EMPTY
            }
            offset += range.playDuration
            visibleRange
        }
    }

    /**
     * Turns each chosen, available transition into an effect spanning 250 ms on each side of its
     * boundary, which is 500 ms in all. durationHelper must already hold these clips' durations,
     * because the boundary is the offset it reports for the clip after the left one.
     */
    private fun buildTransitionEffects(
        ranges: List<VideoRecordRange>,
        transitions: List<TransitionData>
    ): List<TimedEffect<*>> = transitions.mapNotNull { transition ->
        if (transition.effectProvider !is EmptyTransitionProvider && transition.isAvailable) {
            val index = ranges.indexOfFirst { it.mediaId == transition.leftRangeId }
            val position = durationHelper.getOffset(index + 1)
            val startBundle = durationHelper.locate(position - 250)
            val endBundle = durationHelper.locate(position + 250)
            val effect = transition.effectProvider.provide() as TransitionVisualEffect
            VisualEffect(
                effect,
                startBundle,
                durationHelper.getItemOffset(startBundle),
                endBundle,
                durationHelper.getItemOffset(endBundle)
            )
        } else {
            null
        }
    }

    /**
     * Transitions are rebuilt because a new duration can change their availability. The selection
     * is refreshed when it points at the replaced clip, so it carries the new values.
     */
    private fun replaceRange(index: Int, range: VideoRecordRange) {
        val ranges = getVideoRanges().toMutableList()
        ranges[index] = range
        videoRangesData.value = ranges to buildTransitions(ranges)
        if (selectedRangeData.value?.mediaId == range.mediaId) {
            selectedRangeData.value = range
        }
    }

    private fun updateTimelineVisibleRanges(position: Long) {
        val config = timelineThumbsConfig ?: return
        val ranges = calculateVisibleRanges(position, config, getVideoRanges(), false)
        timelineThumbsHandler?.collectRanges(ranges)
    }

    /**
     * Applies the window only while the active clip is still in the list. It pauses only when
     * playback is already paused, so running playback continues.
     */
    private fun updateTrimWindow(range: Range<Long>) {
        val index = getVideoRanges().indexOfFirst { it.mediaId == activeVideoRecordRange?.mediaId }
        if (index > -1) {
            updateTrimRange(range, range.lower, !isPlaying())
        }
    }

    /**
     * A null track keeps whatever audio was configured before. If the duration cannot be read, the
     * audio player is left unconfigured. Otherwise the audio seeks to the current position and
     * loops.
     */
    private fun configureAudioPlayer(trackData: TrackData?) {
        if (trackData == null) return
        audioTrackData = trackData
        val duration = try {
            audioDurationExtractor.getDurationMillis(context, trackData.localUri)
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "DurationExtractor exception: ${e.message}")
            return
        } catch (e: IOException) {
            Log.w(TAG, "DurationExtractor exception: ${e.message}")
            return
        }
        audioDurationMs = duration
        audioPlayer.setSource(trackData.localUri)
        Log.d("PlayLogs", "configureAudioPlayer: ${playbackPosition.value}")
        audioPlayer.seekTo(playbackPosition.value ?: 0L)
        audioPlayer.setLooping(true)
    }

    /**
     * The branch runs while actionState still holds the previous mode; Idle relies on this to
     * detect that the trimmer is being left. Durations are recomputed only after the new mode is
     * stored.
     */
    private fun handleAction(action: Action) {
        when (action) {
            is Action.Trimmer -> {
                setActiveRecord(action.recordToTrim)
                playActiveRecord()
            }
            // Leaving the trimmer frees its thumbnail collector and puts the full timeline back
            // into the player.
            Action.Idle -> {
                if (isTrimmerState()) {
                    releaseTrimmerThumbs()
                    restoreTimelinePlayback()
                }
                pausePlayback()
            }
            Action.Cancel -> pausePlayback()
            is Action.Thumbs -> {
                // Publishing the committed clips into reorderData reloads them into the player and
                // rebuilds the reorder items.
                resetReorder()
                seekToRange(action.selectedRange)
                pausePlayback()
            }
            is Action.Transitions -> {
                // The preview plays right away, except for the provider whose class is
                // TransitionEffect, for which playback pauses.
                pendingTransition = action.selectedTransition
                transitionsData.value = markSelectedTransition(action.selectedTransition.effectProvider)
                prepareTransitionPreview()
                if (action.selectedTransition.effectProvider.clazz != TransitionEffect::class.java) {
                    startPlayback()
                } else {
                    pausePlayback()
                }
            }
        }
        actionState.value = action
        updateDurations()
    }

    private fun markSelectedTransition(
        provider: TransitionEffectProvider<EffectInfo2>
    ): List<CheckableData<TransitionEffectProvider<EffectInfo2>>> {
        val items = transitionsData.value ?: emptyList()
        // Providers are matched by effect class, so at most one class is checked at a time.
        return items.map { item -> CheckableData(item.data, item.data.clazz == provider.clazz) }
    }

    /**
     * The last remaining clip is never deleted; an error is published instead. After removal, the
     * selection moves to the clip now at the same index, or to the last clip. For example,
     * deleting index 2 of 3 selects index 1.
     */
    private fun deleteClip(index: Int) {
        val ranges = getVideoRanges().toMutableList()
        if (ranges.size <= 1) {
            clipOperationErrorData.value = ConsumableValue(ClipOperation.DELETE)
            return
        }
        // The position is taken before removal, and the player returns to the same timeline
        // position afterwards.
        val position = playbackPosition.value ?: 0L
        ranges.removeAt(index)
        videoRangesData.value = ranges to buildTransitions(ranges)
        selectedRangeData.value = ranges[index.coerceAtMost(ranges.lastIndex)]
        videoPlayer.setOverlays(ranges)
        seekTo(position.coerceAtLeast(0L), false)
        updateTimelineThumbs()
        updateDurations()
        saveSession()
        applyCheckedAspect()
    }

    private fun updateTrimmerVisibleRanges(position: Long) {
        val config = trimmerThumbsConfig ?: return
        val ranges = calculateVisibleRanges(position, config, listOfNotNull(trimRange), true)
        trimmerThumbsHandler?.collectRanges(ranges)
    }

    private fun updatePlayer(ranges: List<VideoRecordRange>, transitions: List<TransitionData>) {
        // Also while paused (each edit pauses first); until the player is prepared its calls do nothing.
        videoPlayer.setOverlays(ranges)
        // Durations are set before the effects are built, because buildTransitionEffects reads
        // boundary offsets from durationHelper.
        durationHelper.setDurations(ranges)
        if (editorConfig.supportsTransitions) {
            videoPlayer.setTracks(buildTransitionEffects(ranges, transitions))
        }
    }

    /** Inserts [newRanges] right after the selected range. */
    private fun insertRanges(newRanges: List<VideoRecordRange>) {
        // For example, with selectedIndex 1 among 3 clips, two new clips land at indices 2 and 3,
        // and the first of them is selected. An empty list selects nothing.
        val ranges = getVideoRanges().toMutableList()
        ranges.addAll(selectedIndex + 1, newRanges)
        val result = ranges.toList()
        videoRangesData.value = result to buildTransitions(result)
        selectedRangeData.value = newRanges.firstOrNull()
        updateDurations()
        saveSession()
        applyCheckedAspect()
        if (newRanges.isNotEmpty()) {
            updateTimelineThumbs()
            // Seek only when a range is selected, and only after its thumbnails are requested.
            selectedRangeData.value?.let { seekToRange(it) }
        }
    }

    /**
     * An index of -1 checks nothing, unless there is only one aspect. The checked Original aspect
     * is given the current clips so it can derive its ratio.
     */
    private fun buildAspectItems(checkedIndex: Int): List<CheckableData<AspectSettings>> {
        val items = aspectsProvider.provide().allAspects
        return items.mapIndexed { index, settings ->
            val isChecked = index == checkedIndex || items.size == 1
            if (isChecked && settings is EditorAspectSettings.Original) {
                settings.setVideoRanges(getVideoRanges())
            }
            CheckableData(settings, isChecked)
        }
    }

    /** Builds transitions between neighbouring ranges, keeping already chosen effects. */
    private fun buildTransitions(ranges: List<VideoRecordRange>): List<TransitionData> {
        if (!editorConfig.supportsTransitions) return emptyList()
        // Existing effects are matched by their left clip id, so a transition stays with the clip
        // before it after edits. Availability is recomputed each time: both clips must play longer
        // than 500 ms, so a 400 ms clip disables its transitions. windowed gives n−1 pairs, which
        // is none for zero or one clip.
        val currentTransitions = videoRangesData.value?.second ?: emptyList()
        return ranges.windowed(2).map { pair ->
            val first = pair[0]
            val second = pair[1]
            val existing = currentTransitions.firstOrNull { it.leftRangeId == first.mediaId }
            val isAvailable = first.playDuration > 500L && second.playDuration > 500L
            val provider: TransitionEffectProvider<EffectInfo2> =
                existing?.effectProvider ?: EmptyTransitionProvider()
            TransitionData(first.mediaId, second.mediaId, isAvailable, provider)
        }
    }

    /**
     * A zero duration turns vibration off. From Android Q on, a one-shot effect with default
     * amplitude is used; earlier versions use the deprecated duration call.
     */
    private fun vibrate(durationMs: Long) {
        if (durationMs == 0L) return
        if (!vibrator.hasVibrator()) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val effect = VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE)
            vibrator.vibrate(effect)
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(durationMs)
        }
    }

    /** Restores transitions between ranges from the effect names stored in the session. */
    private fun restoreTransitions(ranges: List<VideoRecordRange>): List<TransitionData> {
        if (!editorConfig.supportsTransitions) return emptyList()
        val providers = EffectRegistry.getTransitionEffects(context)
        // Names are stored per boundary position: name i belongs to the transition between clips i
        // and i+1. A missing or unmatched name gives the empty provider.
        val names: List<String> = sessionProvider.state.namesFlow.value
        return ranges.windowed(2).mapIndexed { index, pair ->
            val first = pair[0]
            val second = pair[1]
            val name = names.getOrNull(index) ?: ""
            val isAvailable = first.playDuration > 500L && second.playDuration > 500L
            val provider: TransitionEffectProvider<EffectInfo2> =
                providers.firstOrNull { it.provide().javaClass.simpleName == name } ?: EmptyTransitionProvider()
            TransitionData(first.mediaId, second.mediaId, isAvailable, provider)
        }
    }

    /**
     * The cut point is the playhead minus the play time of the clips before this one. For example,
     * preceding clips of 5000, position 7000 and a clip playing 6000 give offset 2000. With a
     * minimum of 1000, both parts qualify. Otherwise a SPLIT error is published.
     */
    private fun splitClip(index: Int) {
        val ranges = getVideoRanges().toMutableList()
        val range = ranges[index]
        val position = playbackPosition.value ?: 0L
        val splitOffset = position - ranges.take(index).playDurations().sum()
        val minDuration = editorConfig.trimmerMinSourceVideoDurationMs
        if (splitOffset >= minDuration && range.playDuration - splitOffset >= minDuration) {
            // The first part gets a new id. The second keeps the original id, so a transition
            // keyed to this clip stays at its right edge.
            val firstPart = range.copy(
                mediaId = ParcelUuid(UUID.randomUUID()),
                playToMs = range.playFromMs + splitOffset
            )
            val secondPart = range.copy(playFromMs = range.playFromMs + splitOffset + 1L)
            ranges.removeAt(index)
            ranges.addAll(index, listOf(firstPart, secondPart))
            videoRangesData.value = ranges to buildTransitions(ranges)
            selectedRangeData.value = ranges[index + 1]
            // Seeking 1 ms past the cut puts the playhead in the second part, which is also the
            // selected clip.
            seekTo(position + 1L, true)
            updateDurations()
            saveSession()
            applyCheckedAspect()
            updateTimelineThumbs()
            return
        }
        clipOperationErrorData.value = ConsumableValue(ClipOperation.SPLIT)
    }

    private fun syncAudioPlayback(position: Long) {
        // A progress position behind the last published one (with the trim start added in the
        // trimmer) means playback jumped back or looped.
        val isRewound = position + (if (isTrimmerState()) trimRange?.playFromMs ?: 0L else 0L) < (playbackPosition.value ?: 0L)
        // Audio plays only while the video is not paused and the clip under the playhead came from
        // the camera. Otherwise it is paused.
        if (playbackState.value != PlaybackState.PAUSED && isCameraRecordSelected()) {
            val audioPosition = computeAudioPosition(position)
            // Audio is restarted at the computed position after a jump back in the trimmer or with
            // a single clip, or when it is not playing yet. In all other cases it keeps running.
            if (isTrimmerState() && isRewound || getVideoRanges().size == 1 && isRewound || !audioPlayer.isPlaying()) {
                audioPlayer.setLoopingFrom(true, audioPosition)
            }
        } else if (audioPlayer.isPlaying()) {
            audioPlayer.pause()
        }
    }

    private fun isLargerThanFhd(range: VideoRecordRange): Boolean {
        // A source whose metadata cannot be read counts as 0×0, so it never counts as larger.
        val size = VideoMetadataReader.create(context, range.sourceUri)?.use { reader ->
            reader.width to reader.height
        } ?: (0 to 0)
        val fhdSize = OutputResolution.ResolutionPreset.FHD.size
        return size.first * size.second > fhdSize * fhdSize
    }

    /**
     * The source length capped at the maximum. For example, a 90000 ms source with a 60000 max
     * gives 60000; with no active clip it gives 0.
     */
    private fun getMaxWindowDuration(): Long {
        val range = activeVideoRecordRange
        return if (range != null) min(range.durationMs, trimRule.maxVideoDurationMs) else 0L
    }

    private fun setupWindowFromCurrentPosition(position: Long) {
        val previousIndex = selectedIndex
        // When the playhead wraps back into the first clip, the audio is re-seeked to match.
        selectedIndex = durationHelper.locate(position.toInt()).window
        if (previousIndex != selectedIndex && selectedIndex == 0) {
            val audioPosition = computeAudioPosition(position)
            Log.d("PlaybackPos", "setupWindowFromCurrentPosition: $audioPosition")
            audioPlayer.seekTo(audioPosition)
        }
    }

    /**
     * Copies are used so trimming does not touch the committed list until applyTrim. Both copies
     * are null when the clip is not in the list.
     */
    private fun setActiveRecord(range: VideoRecordRange) {
        val found = getVideoRanges().firstOrNull { it.mediaId == range.mediaId }
        activeVideoRecordRange = found?.copy()
        trimRange = activeVideoRecordRange?.copy()
        trimRotationData.value = trimRange?.rotation
    }

    private fun initTimelineThumbs() {
        if (timelineThumbsHandler != null) return
        // Created once and reused until releaseTimelineThumbs clears it.
        timelineThumbsHandler = ThumbCollector(context, ThumbHandler(timelineThumbListener)).startAndWait()
    }

    /**
     * Seeks to the start of the clip. For example, clips of 3000 and 4000 before it give 7001; the
     * extra 1 ms keeps the position out of the previous clip. The first clip seeks to 0.
     */
    private fun seekToRange(range: VideoRecordRange) {
        val preceding = getVideoRanges().takeWhile { it.mediaId != range.mediaId }
        var duration = 0L
        for (item in preceding) {
            duration += item.playDuration
        }
        seekTo(if (duration != 0L) duration + 1L else 0L, false)
    }

    private fun isDurationInRange(duration: Long): Boolean {
        // Small tolerance on both bounds
        val tolerance = 33L
        // For example, a minimum of 3000 and a maximum of 60000 accept totals from 2967 to 60033.
        val bounds = (trimRule.minVideoDurationMs - tolerance)..(trimRule.maxVideoDurationMs + tolerance)
        return duration in bounds
    }

    private fun initTrimmerThumbs() {
        if (trimmerThumbsHandler != null) return
        trimmerThumbsHandler = ThumbCollector(context, ThumbHandler(trimmerThumbListener)).startAndWait()
    }

    private fun getTransitions(): List<TransitionData> = videoRangesData.value?.second ?: emptyList()

    /** The range the audio position is calculated against. */
    private fun getRangeForAudio(): VideoRecordRange? = trimRange ?: getVideoRanges().getOrNull(selectedIndex)

    private fun getVideoRanges(): List<VideoRecordRange> = videoRangesData.value?.first ?: emptyList()

    private fun buildSessionAspectItems(): List<CheckableData<AspectSettings>> {
        // The session state is executed before its aspect is read. The checked entry is replaced
        // by the session's own instance, so the values stored with it are kept.
        sessionProvider.execute()
        val items = aspectsProvider.provide().allAspects
        return items.map { settings ->
            val isChecked = settings::class == getSessionAspect()::class || items.size == 1
            CheckableData(if (isChecked) getSessionAspect() else settings, isChecked)
        }
    }

    private fun buildTransitionItems(): List<CheckableData<TransitionEffectProvider<EffectInfo2>>> {
        val providers = mutableListOf<TransitionEffectProvider<EffectInfo2>>()
        providers.add(EmptyTransitionProvider())
        providers.addAll(EffectRegistry.getTransitionEffects(context))
        return providers.map { provider -> CheckableData(provider, provider is EmptyTransitionProvider) }
    }

    /**
     * Full HD fitted to the session aspect; preparePlayer refuses to set up the player when this
     * size is not supported.
     */
    private fun getPreviewSize(): Size {
        val resolution = mediaResolutionProvider.fullHdResolution
        return mediaSizeResolver.getSizeForAspect(resolution, getSessionAspect().aspectRatio)
    }

    private fun getSessionAspect(): AspectSettings = sessionProvider.state.aspectSettingsFlow.value

    /**
     * The space check is based on the total play duration of all clips, not on file sizes.
     */
    private fun hasEnoughSpace(): Boolean {
        var totalDuration = 0L
        for (range in getVideoRanges()) {
            totalDuration += range.playDuration
        }
        return editorSessionHelper.hasEnoughSpace(totalDuration)
    }

    private fun updateDurations() {
        // In the trimmer the result holds the one trimmed duration and its length. Elsewhere it
        // holds every clip's duration, with -1 as the changed duration.
        val (durations, changedDuration) = if (actionState.value is Action.Trimmer) {
            getRangeForAudio()?.let { range ->
                listOf(range).playDurations() to (range.playToMs - range.playFromMs)
            } ?: (emptyList<Long>() to 0L)
        } else {
            getVideoRanges().playDurations() to -1L
        }
        durationResult.value = DurationResult(durations, changedDuration)
    }

    private fun startPlayback() {
        // The player is asked to play as soon as it is ready, and the state flips at once, so
        // audio sync treats playback as running.
        videoPlayer.setPlayWhenReady(true)
        playbackState.value = PlaybackState.PLAYING
    }

    /**
     * Copies the committed order into the reorder draft; nothing happens before any clips exist.
     */
    private fun resetReorder() {
        val current = videoRangesData.value ?: return
        reorderData.value = current.first to emptyList()
    }

    /** Plays the tail of the first range and the head of the second one with the pending transition. */
    private fun prepareTransitionPreview() {
        val transition = pendingTransition ?: return
        // Keeps at most the last 1250 ms of the left clip. For example, 0..5000 becomes
        // 3750..5000, while an 800 ms clip stays whole. The right clip keeps at most its first
        // 1250 ms. If either clip is missing, no preview is built.
        val firstRange = videoRangesData.value?.first
            ?.firstOrNull { it.mediaId == transition.leftRangeId }
            ?.let { it.copy(playFromMs = max(it.playToMs - 1250L, it.playToMs - it.playDuration)) }
            ?: return
        val secondRange = videoRangesData.value?.first
            ?.firstOrNull { it.mediaId == transition.rightRangeId }
            ?.let { it.copy(playToMs = min(it.playFromMs + 1250L, it.playFromMs + it.playDuration)) }
            ?: return
        transitionPreviewData.value = listOf(firstRange, secondRange) to listOf(transition)
    }

    /**
     * Moves to the start of the checked item in the reordered list, 1 ms in. With nothing checked,
     * every item's duration is summed.
     */
    private fun seekToCheckedReorderItem() {
        val items = reorderItems.value ?: emptyList()
        var duration = 0L
        for (item in items.takeWhile { !it.checked }) {
            duration += item.data.playDuration
        }
        videoPlayer.setRenderMode(duration.toInt() + 1)
    }

    private fun saveDraft() {
        // Clips and transitions are written without the last flag, and the current draft is saved
        // on the IO dispatcher.
        viewModelScope.launch(AppDispatchers.getIoDispatcher()) {
            editorSessionHelper.setMediaSourcesWithTransitions(getVideoRanges(), getTransitions(), false)
            draftManager.save(draftManager.observeCurrentDraft().value)
        }
    }

    private fun serializeTransitionsAsEffects() {
        // Converts the committed transitions into drawable effect models and writes them as JSON
        // into the session cache directory.
        viewModelScope.launch(AppDispatchers.getIoDispatcher()) {
            val transitionEffects = videoRangesData.value?.let { (ranges, transitions) ->
                buildTransitionEffects(ranges, transitions)
            } ?: emptyList()
            val timedEffectParams = EditorEffectConverter.toDrawableModels(transitionEffects)
            SessionJsonSerializer.saveTimedEffects(editorSessionHelper.getCacheDirectory(), timedEffectParams)
        }
    }

    private fun saveSession() {
        saveSessionJob?.cancel()
        saveSessionJob = viewModelScope.launch(AppDispatchers.getIoDispatcher()) {
            editorSessionHelper.setMediaSources(getVideoRanges())
        }
    }

    private fun isCameraRecordSelected(): Boolean = getRangeForAudio()?.type == PickerSource.CAMERA

    private fun shouldExportLargeVideos(): Boolean {
        // Re-encoding is needed only when both hold: the device is below the medium performance
        // class, and at least one clip is larger than full HD.
        val isLowPerformance = hardwareClassProvider.performanceClass < PerformanceClass.PERF_C3_MEDIUM
        val hasLargeVideos = getVideoRanges().any { isLargerThanFhd(it) }
        return isLowPerformance && hasLargeVideos
    }

    private fun releaseTrimmerThumbs() {
        trimmerThumbsHandler?.release()
        trimmerThumbsHandler = null
    }

    private fun releaseTimelineThumbs() {
        timelineThumbsHandler?.release()
        timelineThumbsHandler = null
    }

    /**
     * Reloads all clips with transitions rebuilt from the committed list, seeks to the selected
     * clip, and drops the trimmer's copies.
     */
    private fun restoreTimelinePlayback() {
        val ranges = getVideoRanges()
        videoPlayer.setOverlays(ranges)
        videoPlayer.setTracks(buildTransitionEffects(ranges, buildTransitions(ranges)))
        selectedRange.value?.let { seekToRange(it) }
        activeVideoRecordRange = null
        trimRange = null
    }

    /**
     * Compares against the copies taken in setVideoRanges, so any edit and also a session restore
     * count as changed.
     */
    fun hasChanges(): Boolean = getVideoRanges() != initialVideoRanges

    fun onBackToIdle() {
        handleAction(Action.Idle)
    }

    /**
     * True only between onCancelClicked and the next action; applyCheckedAspect skips storing the
     * aspect in this mode.
     */
    fun isCancelState(): Boolean = actionState.value is Action.Cancel

    /**
     * True until the first setVideoRanges call.
     */
    fun shouldSetVideoRanges(): Boolean = !rangesInitialized

    fun isPlaying(): Boolean = playbackState.value == PlaybackState.PLAYING

    fun isIdleState(): Boolean = actionState.value is Action.Idle

    fun isThumbsState(): Boolean = actionState.value is Action.Thumbs

    fun isTransitionsState(): Boolean = actionState.value is Action.Transitions

    fun isTrimmerState(): Boolean = actionState.value is Action.Trimmer

    /**
     * Resumes the preview only when the transitions screen is the current mode.
     */
    fun onTransitionsResumed() {
        if (isTransitionsState()) {
            startPlayback()
        }
    }

    fun pauseWithVibration() {
        pausePlayback()
        vibrate(editorConfig.trimmerActionVibrationDurationMs)
    }

    /**
     * Setting PAUSED also makes the next audio sync keep the audio player paused.
     */
    fun pausePlayback() {
        videoPlayer.pause()
        audioPlayer.pause()
        playbackState.value = PlaybackState.PAUSED
    }

    fun onDoneClicked() {
        // A total outside the rule gives InvalidArgumentException. Missing storage gives
        // DataIoException. Only when both checks pass does the export start.
        val isDurationValid = isDurationInRange(getVideoRanges().totalPlayDuration())
        val result: ConsumableValue<ExportState>
        if (isDurationValid) {
            if (hasEnoughSpace()) {
                // Started goes out before the export runs: without re-encoding, startExport posts
                // Success at once, and Started must not replace it.
                exportResult.value = ConsumableValue(ExportState.Started)
                startExport()
                return
            } else {
                result = ConsumableValue(ExportState.Failure(DataIoException()))
            }
        } else {
            result = ConsumableValue(ExportState.Failure(InvalidArgumentException()))
        }
        exportResult.value = result
    }

    /**
     * Frees both thumbnail collectors, stops any export without notifying, and releases both
     * players.
     */
    fun releaseResources() {
        releaseTrimmerThumbs()
        releaseTimelineThumbs()
        cancelExport(false)
        audioPlayer.release()
        videoPlayer.release()
    }

    fun restoreAspect() {
        selectAspect(getSessionAspect())
    }

    /**
     * The checked reorder item becomes the selection. Re-assigning the committed pair reloads the
     * player with the committed order, which discards the reorder preview.
     */
    fun onReorderCancelled() {
        selectedRangeData.value = (reorderItems.value ?: emptyList()).firstOrNull { it.checked }?.data
        val ranges = videoRangesData.value?.first ?: emptyList()
        val transitions = videoRangesData.value?.second ?: emptyList()
        videoRangesData.value = ranges to transitions
        selectedRangeData.value?.let { seekToRange(it) }
    }

    /**
     * Re-emits the same pair, so the player and observers reapply it.
     */
    fun refreshVideoRanges() {
        val current = videoRangesData.value ?: return
        videoRangesData.value = current
    }

    fun hasMultipleAspects(): Boolean = (aspects.value?.size ?: 0) > 1

    fun createGalleryLauncher(context: Context): ScreenComponent.ComponentResult<List<Uri>>? {
        // Free slots left. For example, a limit of 10 with 3 clips lets the picker return up to 7
        // items.
        val remaining = editorConfig.maxMediaSources - (videoRangesWithTransitions.value?.first?.size ?: 0)
        val types = mutableListOf<MediaContentType>()
        if (editorConfig.gallerySupportsVideo) {
            types.add(MediaContentType.Video)
        }
        if (editorConfig.gallerySupportsImage) {
            types.add(MediaContentType.Image)
        }
        val bundle = GalleryMediaContract.toBundle(
            TrimmerMode.ADD_TO_TRIMMER,
            types,
            remaining,
            supportedFormats = MediaType.VIDEO.supportedFormats
        )
        return mediaContentProvider.createResult(context, bundle)
    }

    /**
     * The two positions are swapped in the draft, and selectedIndex follows the moved item so it
     * stays checked.
     */
    fun moveClip(fromPosition: Int, toPosition: Int) {
        val ranges = reorderData.value?.first?.toMutableList() ?: ArrayList()
        selectedIndex = toPosition
        Collections.swap(ranges, toPosition, fromPosition)
        reorderData.value = ranges to emptyList()
        seekToCheckedReorderItem()
    }

    /**
     * Playback is moved to start, while the published position and clip index follow end.
     */
    fun onVideoPositionChanged(start: Long, end: Long) {
        viewModelScope.launch {
            seekTo(start, false)
            setupWindowFromCurrentPosition(end)
            playbackPosition.value = end
        }
    }

    fun seekTo(position: Long, pause: Boolean) {
        // Every seek in this class goes through setRenderMode with a position in milliseconds.
        videoPlayer.setRenderMode(position.toInt())
        if (pause) {
            pausePlayback()
        }
    }

    /**
     * The player holds only the trimmed clip, so positions become relative to the trim start. For
     * example, a trim from 2000 at position 2500 renders 500. skipPlayerUpdate keeps the loaded
     * overlays.
     */
    fun updateTrimRange(range: Range<Long>, position: Long, pause: Boolean, skipPlayerUpdate: Boolean = false) {
        trimRange = trimRange?.copy(playFromMs = range.lower, playToMs = range.upper)
        if (!skipPlayerUpdate) {
            trimRange?.let { videoPlayer.setOverlays(listOf(it)) }
        }
        val start = trimRange?.playFromMs?.toInt() ?: 0
        videoPlayer.setRenderMode(position.toInt() - start)
        if (pause) {
            pausePlayback()
        }
        updateTrimmerVisibleRanges(position)
        updateDurations()
    }

    fun releaseSurface(holder: SurfaceHolder) {
        videoPlayer.clearSurface(holder)
    }

    fun preparePlayer(surfaceHolder: SurfaceHolder, trackData: TrackData?) {
        // When the preview size is unsupported, PlayerError.None is published and the player is
        // not set up.
        if (videoPlayer.isSizeSupported(getPreviewSize())) {
            // Durations come first because the transition tracks below read boundary offsets from
            // durationHelper.
            durationHelper.setDurations(getVideoRanges())
            val player = videoPlayer
            player.setSurfaceHolder(surfaceHolder)
            player.setListener(playerListener)
            player.setOverlays(getVideoRanges())
            player.setTracks(buildTransitionEffects(getVideoRanges(), getTransitions()))
            player.setVolume(1.0F)
            // Playback resumes at the last published position.
            player.setRenderMode(playbackPosition.value?.toInt() ?: 0)
            configureAudioPlayer(trackData)
            // Ends in Idle, which also pauses playback and publishes durations.
            handleAction(Action.Idle)
        } else {
            playbackErrorData.value = ConsumableValue(PlayerError.None)
        }
    }

    /**
     * The checkmark always moves. The preview is rebuilt only when one exists, and then replays
     * from its start.
     */
    fun selectTransitionEffect(selected: TransitionEffectProvider<EffectInfo2>) {
        transitionsData.value = markSelectedTransition(selected)
        val ranges = transitionPreviewData.value?.first ?: return
        val transition = pendingTransition?.copy(effectProvider = selected) ?: return
        pendingTransition = transition
        transitionPreviewData.value = ranges to listOf(transition)
        videoPlayer.setRenderMode(0)
        videoPlayer.setPlayWhenReady(true)
    }

    /** Selects [range], or clears the selection when it is already selected. */
    fun toggleSelectedRange(range: VideoRecordRange?) {
        // The selection is cleared when the same id is passed again, and playback always pauses.
        selectedRangeData.value = if (range?.mediaId == selectedRangeData.value?.mediaId) null else range
        pausePlayback()
    }

    fun applyAction(action: TrimmerAction) {
        val index = selectedIndex
        // Nothing happens when selectedIndex is outside the list.
        if (getVideoRanges().size <= index) return
        val range = getVideoRanges()[index]
        pausePlayback()
        when (action) {
            TrimmerAction.DELETE -> deleteClip(index)
            TrimmerAction.ROTATE -> updateVideoRange(range.copy(rotation = range.rotation.rotate()))
            TrimmerAction.TRIM -> {
                // Entering the trimmer plays the clip at once.
                handleAction(Action.Trimmer(range))
                startPlayback()
            }
            TrimmerAction.SPLIT -> splitClip(index)
            else -> Unit
        }
    }

    /**
     * Aspects are matched by class. The list is rebuilt only when the choice changes, or for
     * Original, whose ratio depends on the current clips. An unknown class checks nothing, unless
     * there is only one aspect.
     */
    fun selectAspect(aspect: AspectSettings) {
        val items = aspects.value ?: emptyList()
        val checkedIndex = items.indexOfFirst { it.checked }
        val newIndex = items.indexOfFirst { it.data::class == aspect::class }
        if (checkedIndex != newIndex || aspect is EditorAspectSettings.Original) {
            aspectsData.value = buildAspectItems(newIndex)
        }
    }

    fun openTransitions(selectedTransition: TransitionData) {
        handleAction(Action.Transitions(selectedTransition))
    }

    /**
     * The config covers the whole maximum duration. Thumbnails are requested at once only when the
     * trimmer is already open.
     */
    internal fun setTrimmerThumbsParams(params: TrimmerView.ThumbParams) {
        trimmerThumbsConfig = ThumbRequestParams.ThumbsConfig(
            params.imageWidth,
            params.imageHeight,
            params.imagesCountPerScreen.toDouble(),
            editorConfig.maxTotalVideoDurationMs
        )
        if (isTrimmerState()) {
            updateTrimmerThumbs()
        }
    }

    fun setTimelineThumbsParams(params: TimelineVideoContainerView.ThumbParams) {
        // The images per screen scale with the zoom. An identical config with a live handler is
        // skipped, so no thumbnails are requested again.
        val config = ThumbRequestParams.ThumbsConfig(
            params.imageWidth,
            params.imageHeight,
            params.numImagesPerScreen * params.scale,
            editorConfig.trimmerTimelineOneScreenDurationMs,
            false
        ).takeUnless { it == timelineThumbsConfig && timelineThumbsHandler != null }
        if (config != null) {
            timelineScale = params.scale
            timelineThumbsConfig = config
            updateTimelineThumbs()
        }
    }

    fun registerHostFragment(hostFragment: WeakReference<Fragment>) {
        mediaContentProvider.attachView(hostFragment)
    }

    fun handleMediaResult(
        hostFragment: WeakReference<Fragment>,
        intent: Intent,
        block: (List<Uri>) -> Unit
    ) {
        mediaContentProvider.handleResult(hostFragment, intent, block)
    }

    /**
     * Media conversion runs on the IO dispatcher; the insertion then runs in viewModelScope.
     */
    fun addVideoRanges(newRanges: List<VideoRecordRange>) {
        viewModelScope.launch(EmptyCoroutineContext) {
            val storedRanges = withContext(AppDispatchers.getIoDispatcher()) {
                newRanges.map { editorSessionHelper.convertMedia(it) }
            }
            insertRanges(storedRanges)
        }
    }

    /**
     * A session restore keeps no baseline, does not save, and re-selects the session aspect. A
     * fresh start copies the baseline, saves, and selects the default aspect.
     */
    fun setVideoRanges(videoRanges: List<VideoRecordRange>, fromDraft: Boolean, isSessionRestore: Boolean) {
        initialVideoRanges = if (isSessionRestore) {
            emptyList()
        } else {
            videoRanges.map { it.copy() }
        }
        // Transitions come from the effect names stored in the session, not from any earlier list.
        videoRangesData.value = videoRanges to restoreTransitions(videoRanges)
        selectedRangeData.value = videoRanges.firstOrNull()
        fromDraftRestore = fromDraft
        if (!isSessionRestore) {
            saveSession()
        }
        selectAspect(if (isSessionRestore) getSessionAspect() else aspectsProvider.provide().default)
        applyCheckedAspect()
        updateDurations()
        rangesInitialized = true
    }

    /**
     * With notify, InvalidInputException is published first. The interrupt cancels the running
     * exporter and stops the thread from delivering a result.
     */
    fun cancelExport(notify: Boolean) {
        if (notify) {
            exportResult.value = ConsumableValue(ExportState.Failure(InvalidInputException()))
        }
        exportThread?.interrupt()
        exportThread = null
    }

    /** Checks the reorder item at [index]; returns true when the checked item changed. */
    fun selectReorderItem(index: Int): Boolean {
        // selectedIndex is updated even when the item was already checked, and playback moves to
        // that item either way.
        selectedIndex = index
        val items = reorderItems.value ?: emptyList()
        val checkedIndex = items.indexOfFirst { it.checked }
        val changed = index != checkedIndex
        if (changed) {
            reorderItems.value = items.mapIndexed { itemIndex, item -> item.copy(checked = itemIndex == index) }
        }
        seekToCheckedReorderItem()
        return changed
    }

    fun onCancelClicked() {
        handleAction(Action.Cancel)
    }

    /**
     * Only the observer is removed here; the players and collectors are freed by releaseResources.
     */
    override fun onCleared() {
        super.onCleared()
        Log.d(TAG, "onCleared")
        aspects.removeObserver(aspectsObserver)
    }

    fun openThumbs(range: VideoRecordRange) {
        handleAction(Action.Thumbs(range))
    }

    fun onIdle() {
        handleAction(Action.Idle)
    }

    /**
     * Commits the reorder draft. Transitions are rebuilt by left clip id, so they follow their
     * clips. The timeline thumbnails are requested again for the new order.
     */
    fun applyReorder() {
        selectedRangeData.value = (reorderItems.value ?: emptyList()).firstOrNull { it.checked }?.data
        if (selectedRangeData.value != null) {
            seekToCheckedReorderItem()
        }
        val ranges = reorderData.value?.first ?: return
        videoRangesData.value = ranges to buildTransitions(ranges)
        saveSession()
        applyCheckedAspect()
        updateTimelineThumbs()
    }

    /**
     * The session is saved and the durations refreshed even when the id is not found.
     */
    fun updateVideoRange(range: VideoRecordRange) {
        val index = getVideoRanges().indexOfFirst { it.mediaId == range.mediaId }
        if (index > -1) {
            replaceRange(index, range)
        }
        saveSession()
        updateDurations()
    }

    fun togglePlayback() {
        if (playbackState.value == PlaybackState.PAUSED) {
            startPlayback()
        } else {
            pausePlayback()
        }
    }

    /**
     * Requires a checked aspect, because first throws when there is none.
     */
    fun saveSelectedAspect() {
        val items = aspects.value ?: emptyList()
        sessionProvider.updateAspectSettings(items.first { it.checked }.data)
    }

    fun applyTransition() {
        val transition = pendingTransition ?: return
        val ranges = getVideoRanges()
        // Only the transition with the same left clip changes. Playback moves to 500 ms before
        // that boundary; for example, a boundary at 8000 plays from 7500.
        val transitions = getTransitions().map { item ->
            if (item.leftRangeId == transition.leftRangeId) {
                item.copy(effectProvider = transition.effectProvider)
            } else {
                item
            }
        }
        videoRangesData.value = ranges to transitions
        val index = ranges.indexOfFirst { it.mediaId == transition.leftRangeId }
        val position = durationHelper.getOffset(index + 1) - 500L
        videoPlayer.setRenderMode(position.toInt())
        saveSession()
        serializeTransitionsAsEffects()
    }

    /**
     * Outside the trimmer both copies are null and this throws. The trimmed values are written
     * into the active copy, which then replaces the committed clip.
     */
    fun applyTrim() {
        val newRange = trimRange ?: throw IllegalStateException("New trim range must exist!")
        val rangeToSave = activeVideoRecordRange
            ?: throw IllegalStateException("VideoRecordRage to save must exist!")
        rangeToSave.playFromMs = newRange.playFromMs
        rangeToSave.playToMs = newRange.playToMs
        rangeToSave.rotation = newRange.rotation
        val index = getVideoRanges().indexOfFirst { it.mediaId == rangeToSave.mediaId }
        if (index > -1) {
            replaceRange(index, rangeToSave)
        }
        saveSession()
        handleAction(Action.Idle)
    }

    /**
     * Deletes temporary files, clears the stored aspect and frees the cached thumbnail collectors.
     */
    fun clearSession() {
        editorSessionHelper.clearTemporaryFiles()
        editorSessionHelper.applyAspectSettings(null)
        thumbCollectorsCache.release()
    }

    /**
     * Files whose path matches a current clip's source path are kept; the filter matches the
     * others.
     */
    fun deleteUnusedFiles() {
        val usedPaths = getVideoRanges().mapNotNull { it.sourceUri.path }
        editorSessionHelper.removeFilesMatching(UnlistedFileFilter(usedPaths))
    }

    /**
     * Returns true for files not in the list, and those are the ones passed for removal.
     */
    private class UnlistedFileFilter(val resources: List<String>) : (File) -> Boolean {
        override fun invoke(file: File): Boolean = !resources.contains(file.path)
    }

    /**
     * Restores the window the clip had before editing, then returns to Idle. This throws outside
     * the trimmer.
     */
    fun cancelTrim() {
        val range = activeVideoRecordRange ?: throw IllegalStateException("Video record range must exist!")
        updateTrimRange(Range(range.playFromMs, range.playToMs), range.playFromMs, !isPlaying())
        handleAction(Action.Idle)
    }

    fun getTrimmerActions(): List<TrimmerAction> = listOf(
        TrimmerAction.ROTATE,
        TrimmerAction.SPLIT,
        TrimmerAction.TRIM,
        TrimmerAction.DELETE
    )

    /**
     * Screen modes; handleAction stores each one in actionState.
     */
    sealed class Action {
        object Idle : Action()
        data class Trimmer(val recordToTrim: VideoRecordRange) : Action()
        object Cancel : Action()
        data class Thumbs(val selectedRange: VideoRecordRange) : Action()
        data class Transitions(val selectedTransition: TransitionData) : Action()
    }

    /**
     * Started comes first, then Success with the final clips and audio track, or Failure with an
     * optional reason.
     */
    sealed class ExportState {
        data class Success(val videoRecordRanges: List<VideoRecordRange>, val trackData: TrackData?) : ExportState()
        object Started : ExportState()
        data class Failure(val reason: Exception? = null) : ExportState()
    }

    /**
     * changedVideoDurationMs is -1 outside the trimmer.
     */
    data class DurationResult(val durationList: List<Long>, val changedVideoDurationMs: Long)

    /** Re-encodes ranges that are too large for the device before handing them to the editor. */
    private inner class ExportThread : Thread() {
        /**
         * The exporter currently running, kept so interrupt can cancel it.
         */
        private var exporter: VideoExporter? = null
        /**
         * Written by interrupt on the calling thread, and read by this thread between clips and by
         * the delivery on the main thread.
         */
        private var isCancelled = false

        /**
         * Each oversized clip is exported at its own Original aspect, fitted into full HD.
         */
        private fun computeAspectSize(range: VideoRecordRange): Size {
            val settings = EditorAspectSettings.Original()
            settings.setVideoRanges(listOf(range))
            val resolution = mediaResolutionProvider.fullHdResolution
            return mediaSizeResolver.getSizeForAspect(resolution, settings.aspectRatio)
        }

        /**
         * Temporary output is placed in the draft storage directory under the given name.
         */
        private fun createTempFile(name: String): File {
            val tmpFileUri = draftManager.createStorage(null).storageDirectory
                .toUri()
                .buildUpon()
                .appendPath(name)
                .build()
            return tmpFileUri.toFile()
        }

        /**
         * Clips are exported one after another. A cancellation between clips throws
         * InterruptedException, which run turns into Failure.
         */
        private fun exportRanges(recordAndDestination: List<Pair<VideoRecordRange, File>>): List<VideoRecordRange> =
            recordAndDestination.map { (range, tmpFile) ->
                if (isCancelled) throw InterruptedException()
                // The current exporter is kept so interrupt can cancel it mid-run. The exported file
                // keeps the range's uuid, by which it replaces the range.
                VideoExporter(context, videoDecoderFactory, videoDurationExtractor).also { exporter = it }
                    .export(listOf(VideoExporter.ExportRequest(listOf(range), tmpFile, false, computeAspectSize(range))))
                    .map { it.copy(mediaId = range.mediaId) }
            }.flatten()

        /**
         * Sets the flag before cancelling the exporter, so the loop and the result delivery both
         * see the cancellation.
         */
        override fun interrupt() {
            isCancelled = true
            exporter?.cancel()
            super.interrupt()
        }

        override fun run() {
            // Only clips larger than full HD are exported; the clip's hash code in the name keeps
            // the files of one run apart.
            val exportRequests = getVideoRanges()
                .filter { isLargerThanFhd(it) }
                .map { range ->
                    range to createTempFile("${MediaFileNameHelper().createExportFileName()}_${range.hashCode()}.mp4")
                }
            // Exported clips replace the originals by id, in their original order; all other clips
            // stay as they were. Any exception becomes Failure.
            val exportState = runCatching {
                val exported = exportRanges(exportRequests).map { editorSessionHelper.convertMedia(it) }
                getVideoRanges().map { range -> exported.firstOrNull { it.mediaId == range.mediaId } ?: range }
            }.fold(
                onSuccess = { ranges ->
                    saveDraft()
                    editorSessionHelper.setMediaSources(ranges)
                    ExportState.Success(ranges, audioTrackData)
                },
                onFailure = { ExportState.Failure() }
            )
            // Temporary files are deleted after both success and failure.
            exportRequests.forEach { it.second.delete() }
            // The result is delivered on the main thread, where cancellation also happens, so a
            // cancelled export reports nothing.
            viewModelScope.launch(AppDispatchers.getMainDispatcher()) {
                if (!isCancelled) exportResult.value = ConsumableValue(exportState)
            }
        }
    }

    /**
     * Operations that can be refused and reported through clipOperationError.
     */
    enum class ClipOperation {
        DELETE,
        SPLIT
    }

    companion object {
        private const val TAG = "VideoTrimmerViewModel"
    }
}
