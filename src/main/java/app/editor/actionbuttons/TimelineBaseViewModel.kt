/*
 * Drives a timeline editor screen: it configures a video player for preview, keeps the list of
 * timeline effects and the selected one, and loads thumbnails for the video strip. Player
 * callbacks and thumbnail results come back through listener objects and are republished as
 * LiveData or flows for the UI. Seek requests pass through a one-slot channel and a collector that
 * skips small moves, while effect edits go through setEffectListInternal, which republishes the
 * list and the position. Subclasses supply track counts, placement adjustment, deletability and
 * how an effect is applied. prepare must run before playback so the player has its listener,
 * surface and tracks.
 */
package app.editor.actionbuttons

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.ParcelUuid
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.util.Size
import android.view.SurfaceHolder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewModelScope
import app.timeline.editor.actions.EditorActionKind
import com.fenriro.sdk.core.SizeResolver
import com.fenriro.sdk.core.ResolutionTable
import com.fenriro.sdk.core.data.DurationFormat
import com.fenriro.sdk.core.extensions.TimeUnits
import com.fenriro.sdk.core.gl.Viewport
import com.fenriro.sdk.core.media.AspectRatioProvider
import com.fenriro.sdk.core.ui.ConsumableValue
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.editor.model.ThumbCollectorCache
import com.fenriro.sdk.editor.model.TimelineEditor
import com.fenriro.sdk.effect.track.TrackInfo
import com.fenriro.sdk.effects.drawer.MaskRendererFactory
import com.fenriro.sdk.effects.timeline.EffectStacks
import com.fenriro.sdk.player.PlayerError
import com.fenriro.sdk.player.PlayerState
import com.fenriro.sdk.player.ScaleMode
import com.fenriro.sdk.player.VideoPlayer
import com.fenriro.sdk.ve.thumbs.ThumbCollector
import com.fenriro.sdk.ve.thumbs.ThumbConsumer
import com.fenriro.sdk.ve.thumbs.ThumbHandler
import com.fenriro.sdk.ve.thumbs.ThumbRequestParams
import com.fenriro.sdk.ve.thumbs.ThumbsHandler
import com.fenriro.sdk.veui.data.EditorStorage
import com.fenriro.sdk.veui.domain.effects.TimelineEffect
import com.fenriro.sdk.veui.ui.BaseViewModel
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineVideoContainerView
import java.io.File
import java.util.SortedSet
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

/**
 * Base view model for editor timelines.
 *
 * @param videoPlayer player that renders the timeline preview.
 * @param effectsRepository effect parameters repository
 * @param sessionHelper provides the session aspect settings and removes effect files.
 * @param mediaSizeResolver resolves media size for the chosen aspect ratio
 * @param vibrator interface to vibration service
 * @param timelineDurationFormatter timeline duration formatter
 * @param mediaResolutionProvider provides the base media resolution.
 * @param playerScaleType scale type passed to the player.
 * @param aspectRatioProvider provides the aspect ratio used when the session has none.
 * @param thumbCollectorsCache cache that provides thumbnail collectors by key.
 */
abstract class TimelineBaseViewModel<T : TimelineEffect>(

    context: Context,
    protected val videoPlayer: VideoPlayer,

    maskRenderFactory: MaskRendererFactory,
    protected val effectsRepository: TimelineEditor,
    protected val sessionHelper: EditorStorage,

    private val mediaSizeResolver: SizeResolver,
    private val vibrator: Vibrator,
    val timelineDurationFormatter: DurationFormat,
    private val mediaResolutionProvider: ResolutionTable,
    private val playerScaleType: ScaleMode,
    private val aspectRatioProvider: AspectRatioProvider,
    private val thumbCollectorsCache: ThumbCollectorCache,
) : BaseViewModel() {

    /**
     * Playback position in the same unit as duration; it is compared against duration when
     * playback starts or finishes.
     */
    val position = MutableLiveData(0)
    private val thumbMeta = MutableLiveData<ThumbCollector.ResultVideoThumbsMeta?>()
    private val viewport = MutableLiveData<Viewport>()
    /**
     * Set from thumbnail meta in milliseconds; stays 0 until the first meta arrives, so any
     * position counts as the end before then.
     */
    var duration: Long = 0L
        private set
    // ThumbHandler holds its consumer weakly, so the view model keeps the receiver alive.
    private val thumbsReceiver = ThumbsReceiver()
    private val thumbsListener = ThumbHandler(thumbsReceiver)

    // Only the newest thumbs are kept, older ones are dropped
    private val thumbsChannel = MutableSharedFlow<Map<ParcelUuid, List<Bitmap>>>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * Replay of 1 gives late collectors the latest thumbnails; with DROP_OLDEST, tryEmit never has
     * to suspend.
     */
    val thumbsFlow: SharedFlow<Map<ParcelUuid, List<Bitmap>>> = thumbsChannel.asSharedFlow()

    private val playingData = MutableLiveData(false)
    private val effectsData = MutableLiveData<List<T>>(emptyList())
    private val selectedEffect = MutableLiveData<T?>(null)
    private val errors = MutableLiveData<ConsumableValue<EditorActionKind>>()
    /**
     * True only while currentEffect is null; see updateEnabledState.
     */
    private val enabled = MutableStateFlow(true)

    abstract val currentEffect: EditorActionKind?
    val videoSize: Size
        get() {
            val fullHdTable = mediaResolutionProvider.getFullHdResolution()
            val recordSettings = sessionHelper.getAspectSettings()
            val ratio = recordSettings?.aspectRatio ?: aspectRatioProvider.provide()
            return mediaSizeResolver.getSizeForAspect(fullHdTable, ratio)
        }

    /**
     * Callbacks use postValue, so they may arrive on any thread; observers see the values later on
     * the main thread.
     */
    private val playerListener = object : VideoPlayer.PlayerListener {

        override fun onProgress(progress: Int) {
            position.postValue(progress)
        }

        override fun onViewportChanged(viewport: Viewport) {
            this@TimelineBaseViewModel.viewport.postValue(viewport)
        }

        override fun onError(error: PlayerError) {
            Log.e(TAG, "Playback error: $error")
            playbackErrors.postValue(ConsumableValue(error))
        }

        override fun onStateChanged(state: PlayerState) {
            // At the end, the position is snapped to duration and playback is marked stopped, so
            // the next play starts again from 0.
            if(state == PlayerState.FINISHED) {
                position.postValue(duration.toInt())
                setPlaying(false)
            }
            updateEnabledState()
        }
    }

    /**
     * Registered in prepare; every later editor state change sends the full effect list to the
     * player.
     */
    private val effectsListener: (EffectStacks) -> Unit = { stacks ->
        videoPlayer.setTracks(stacks.allEffects)
    }

    /**
     * -1 means no seek has been applied since creation or resetPlaybackPosition.
     */
    private var lastSeekPosition = -1

    private val playbackErrors = MutableLiveData<ConsumableValue<PlayerError>>()

    /**
     * Capacity 1: a second send suspends until PositionCollector takes the first.
     */
    private val seekRequests = Channel<Int>(1)

    /**
     * Key under which the thumbs collector is taken from the cache.
     */
    protected abstract fun getCollectorKey(): String

    /**
     * Retrieves last remembered timeline thumbs meta.
     */
    val distinctThumbMeta: LiveData<ThumbCollector.ResultVideoThumbsMeta?>
        get() = thumbMeta.distinctUntilChanged()

    /**
     * viewModelScope runs on the main dispatcher; flowOn moves only the upstream channel reading
     * to Default, so PositionCollector.emit still runs on the main thread.
     */
    init {
        viewModelScope.launch(EmptyCoroutineContext) {
            seekRequests
                .consumeAsFlow()
                .flowOn(Dispatchers.Default)
                .collect(PositionCollector())
        }
    }

    /**
     * Receives the count of excess top lines from computeExcessLines and returns the list to
     * publish.
     */
    protected abstract fun adjustEffects(
        topLines: Int,
        currentEffect: List<T>
    ): List<T>

    /**
     * When true, prepare turns player looping on.
     */
    protected open fun supportsSeek(): Boolean = false

    fun releaseSurface(surfaceHolder: SurfaceHolder) {
        videoPlayer.clearSurface(surfaceHolder)
    }

    private var thumbCollector: ThumbsHandler? = null

    fun startThumbCollector() {

        // Each call takes a collector from the cache by key and replaces the stored reference;
        // when the cache invokes the callback, the remembered meta is reset so distinctThumbMeta
        // emits null.
        thumbCollector =
            thumbCollectorsCache.getThumbCollector(
                getCollectorKey(),
                thumbsListener
            ) {
                // Clean cached last meta
                thumbMeta.value = null
            }
    }

    private fun cancelThumbCollector() {
        thumbCollector?.release()
    }

    abstract val trackCount: Int

    /**
     * Builds one request covering all videos and starts collection; the thumbnail count is
     * numImagesPerScreen times scale, e.g. 8 per screen at scale 2 requests 16.
     */
    fun loadThumbs(
        thumbParams: TimelineVideoContainerView.ThumbParams,
        videos: List<VideoRecordRange>
    ) {
        val thumbConfig =
            ThumbRequestParams.ThumbsConfig(
                thumbParams.imageWidth,
                thumbParams.imageHeight,
                thumbParams.numImagesPerScreen * thumbParams.scale,
                10000L
            )
        // Each record contributes only its played range, e.g. playFromMs 2000 to playToMs 7000.
        val thumbVideoRequestParams = videos.map { record ->
            ThumbRequestParams.ThumbVideoRequestParams(
                record.mediaId,
                record.sourceUri,
                record.playFromMs..record.playToMs,
                record.rotation
            )
        }
        val thumbRequestParams = ThumbRequestParams(thumbConfig, thumbVideoRequestParams)

        startThumbCollector()
        // The request has to be registered before collectAll starts delivering results.
        thumbCollector?.requestThumbs(thumbRequestParams)
        thumbCollector?.collectAll()
    }

    protected fun findEffectByUuid(uuid: ParcelUuid): T? = effects.firstOrNull { it.uuid == uuid }

    /**
     * Receives the collector's results on the main thread through thumbsListener.
     */
    private inner class ThumbsReceiver : ThumbConsumer {
        /**
         * Converts the total from microseconds, e.g. 12_500_000 becomes 12_500 ms, then stores the
         * meta and refreshes the enabled state.
         */
        override fun onMetaReady(result: ThumbCollector.ResultVideoThumbsMeta) {
            duration = TimeUnits.microsToMillis(result.totalDurationMicroSec)
            thumbMeta.value = result
            notifyStateChanged()
        }

        override fun onThumbsReady(thumbs: Map<ParcelUuid, List<Bitmap?>>) {
            // Null bitmaps are dropped, so a video's list may hold fewer images than requested.
            thumbsChannel.tryEmit(thumbs.mapValues { it.value.filterNotNull() })
        }
    }

    protected fun logError(throwable: Throwable, text: String) {
        Log.e(TAG, text, throwable)
    }

    /**
     * Starting playback clears the selection and resumes from the current position, or from 0 when
     * the position has reached duration; stopping just pauses.
     */
    fun setPlaying(play: Boolean) {
        // postValue delivers later, so playingData.value keeps the previous state until the main
        // thread applies it.
        if(playingData.value == play) {
            return
        }
        playingData.postValue(play)
        if(play) {
            clearSelection()
            val progress = position.value ?: 0
            // For example, with duration 10_000, a position of 10_000 restarts at 0 while 9_990
            // resumes there.
            val startPos = if(progress >= duration) {
                // Loop the playback if we're at the end
                0
            } else {
                progress
            }
            videoPlayer.setRenderMode(startPos)
            videoPlayer.setPlayWhenReady(true)
        } else {
            videoPlayer.pause()
        }
    }

    /**
     * Configures the player in a fixed order: looping and scale mode, listener, volume and
     * surface, then overlays, current tracks and the editor listener, and finally the filters from
     * the editor items.
     */
    open fun prepare(
        surfaceHolder: SurfaceHolder,
        videoRanges: List<VideoRecordRange>
    ) {
        // When the player can't start at videoSize, nothing else is configured and only a
        // playback error is published. setValue requires the main thread.
        if (videoPlayer.isSizeSupported(videoSize)) {
            videoPlayer.setLooping(supportsSeek())
            videoPlayer.setScaleMode(playerScaleType)

            videoPlayer.setListener(playerListener)
            videoPlayer.setVolume(effectsRepository.getProgress())
            videoPlayer.setSurfaceHolder(surfaceHolder)

            videoPlayer.setOverlays(videoRanges)
            videoPlayer.setTracks(effectsRepository.getState().allEffects)
            effectsRepository.setListener(effectsListener)

            val music = effectsRepository.getItems().toList()
            setMusicEffects(music)
        } else {
            playbackErrors.value = ConsumableValue(PlayerError.None)
        }
    }

    open fun setMusicEffects(musicEffects: List<TrackInfo>) {
        videoPlayer.setFilters(musicEffects)
    }

    open fun clearSelection() {
        selectedEffect.postValue(null)
    }

    /**
     * Must run on the main thread because it sets the value directly; afterwards dependents
     * refresh and the position is republished.
     */
    protected fun setEffectListInternal(effects: List<T>, fromStart: Boolean = false) {
        val lines = computeExcessLines(effects, fromStart)

        // With the default computeExcessLines, total is 0 and the list is published unchanged.
        val effectListInternal = if (lines.total > 0) {
            adjustEffects(lines.top, effects)
        } else {
            effects
        }
        effectsData.value = effectListInternal
        notifyStateChanged()
        resetPosition()
    }

    /**
     * Default reports no excess lines; subclasses override it to trigger adjustEffects.
     */
    protected open fun computeExcessLines(
        effects: List<T>,
        fromStart: Boolean
    ): ExcessLines = ExcessLines(0, 0)

    /**
     * Called when the effects list, the thumbs meta or the seek position changes.
     */
    open fun notifyStateChanged() {
        updateEnabledState()
    }

    val effects: List<T> get() = effectsData.value.orEmpty()

    /**
     * Releases the player first, then drops the selection, the thumbnail collector and the effect
     * list.
     */
    fun releaseResources() {
        videoPlayer.release()
        clearSelection()
        cancelThumbCollector()
        effectsData.value = emptyList()
    }

    /**
     * Always pauses first; choosing null or the already selected effect clears the selection
     * instead of applying it.
     */
    fun selectEffect(effect: T?) {
        setPlaying(false)
        if (effect == null || getSelectedEffect() == effect) {
            clearSelection()
        } else {
            applyEffect(effect)
        }
    }

    /**
     * Keeps each effect in its index and swaps in the one with the same uuid; returns false when
     * no uuid matched, though the unchanged list is still republished.
     */
    open fun replaceEffect(effect: T): Boolean {
        var replaced = false

        // Note: we add the effect back to list so that
        // the layer returns to the same position
        val result = effects.map {
            if (it.uuid == effect.uuid) {
                replaced = true
                return@map effect
            } else {
                return@map it
            }
        }
        setEffectListInternal(result)
        // A selected effect that was replaced is applied again so the selection reflects the new
        // instance.
        getSelectedEffect()?.let { selected ->
            if (selected.uuid == effect.uuid) {
                applyEffect(effect)
            }
        }
        resetPosition()
        return replaced
    }

    /**
     * Removes session files whose name without extension equals the uuid string, e.g. "<uuid>.png"
     * and "<uuid>.json".
     */
    protected open fun deleteEffectFiles(effect: TimelineEffect) {
        val uuid = effect.uuid.toString()
        sessionHelper.removeFilesMatching { file: File -> file.nameWithoutExtension == uuid }
    }

    /**
     * Files are deleted only for deletable effects, but the effect leaves the list either way;
     * every entry with that uuid is removed and the selection is left as it is.
     */
    fun removeEffect(effect: T) {
        val originalList = effects

        if (isDeletable(effect)) {
            deleteEffectFiles(effect)
        }
        val result = originalList.filter { it.uuid != effect.uuid }
        setEffectListInternal(result)
    }

    open fun removeSelectedEffect() {
        val effect = getSelectedEffect() ?: return
        removeEffect(effect)
        clearSelection()
    }

    /**
     * A seek from a gesture pauses playback and any other seek starts it; the position itself goes
     * through seekRequests.
     */
    fun setVideoPosition(
        position: Int,
        fromGestures: Boolean,
        fromUser: Boolean
    ) {
        setPlaying(!fromGestures)

        viewModelScope.launch(Dispatchers.Main.immediate) {
            seekRequests.send(position)
        }
    }

    /**
     * Among free tracks, picks the one whose next effect starting after startTime begins latest, a
     * track with none counting as Long.MAX_VALUE. For example, next starts at 5000 on track 0 and
     * none on track 2 gives 2. Ties go to the lowest index; no free track gives null.
     */
    protected open fun findBusiestTrack(
        currentEffects: List<T>,
        startTime: Long,
        duration: Long
    ): Int? =
        getAvailableTracks(currentEffects, startTime, duration).map { track ->
            track to (currentEffects
                .filter { e -> e.getLayerIndex() == track && e.getStartTime() > startTime }
                .minByOrNull { e -> e.getStartTime() }?.getStartTime() ?: Long.MAX_VALUE)
        }.maxByOrNull { it.second }?.first

    protected fun getAvailableTracks(
        currentEffects: List<T>,
        startTime: Long,
        duration: Long
    ): SortedSet<Int> {

        // An effect marks its track busy when startTime lies between e.getStartTime() - duration and e.getStartTime() +
        // e.getEndTime(), both ends inclusive. For example, with a start of 1000, getEndTime() = 500 and duration = 100,
        // the track is busy for startTime 900 to 1500.
        val busyTracks = currentEffects
            .filter { e ->
                val diff = e.getStartTime() - duration
                startTime <= e.getStartTime() + e.getEndTime() && diff <= startTime
            }
            .map { it.getLayerIndex() }
            .toSet()

        // Layer indices outside 0 until trackCount are ignored; e.g. trackCount 3 with track 1
        // busy returns {0, 2}.
        return (0 until trackCount).toSet().minus(busyTracks).toSortedSet()
    }

    protected fun getAvailableDuration(
        track: Int,
        startTime: Long,
        maxDurationUs: Long,
        ownUuid: ParcelUuid? = selectedEffect.value?.uuid
    ): Long {
        // The effect placed (by default the selected one) is skipped so it never limits its own room.
        val nextItem = effects
            .filter { e ->
                e.uuid != ownUuid && e.getLayerIndex() == track && e.getStartTime() >= startTime
            }
            .minByOrNull { e -> e.getStartTime() }
        // Room is the gap to the nearest effect on the track, capped by maxDurationUs; start 1000,
        // next at 1800, cap 2000 gives 800, and an effect starting exactly at startTime gives 0.
        return nextItem?.let { minOf(it.getStartTime() - startTime, maxDurationUs) }
            ?: maxDurationUs
    }

    /**
     * Publishes the current position to its observers again.
     */
    protected fun resetPosition() {
        // Assigning the same value still notifies observers, which makes them redraw at the
        // current position.
        position.value = position.value
    }

    protected fun vibrate(millis: Long) {
        // A zero duration or a device without a vibrator does nothing.
        if (millis != 0L && vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE).let { effect ->
                    vibrator.vibrate(effect)
                }
            } else {
                vibrator.vibrate(millis)
            }
        }
    }

    fun togglePlayback() {
        // playingData starts as false, so the let body runs unless the value is null.
        playingData.value?.let { setPlaying(!it) }
    }

    abstract fun applyEffect(effect: T)

    protected fun getSelectedEffect(): T? = selectedEffect.value

    override fun onCleared() {
        super.onCleared()
        cancelThumbCollector()
    }

    /**
     * Returns true when there is no current effect; otherwise it publishes that effect as an error
     * event and returns false.
     */
    fun validateSelection(): Boolean =
        currentEffect?.let { errors.value = ConsumableValue(it) } == null

    abstract fun isDeletable(effect: T): Boolean

    /**
     * Same LiveData as errorEvents, exposed mutably so subclasses can post their own errors.
     */
    protected val errorEventsMutable: MutableLiveData<ConsumableValue<EditorActionKind>> get() = errors
    val errorEvents: LiveData<ConsumableValue<EditorActionKind>> get() = errors

    val selectedEffectLiveData: LiveData<T?>
        get() {
            return selectedEffect
        }

    val effectsLiveData: LiveData<List<T>>
        get() {
            return effectsData
        }

    /**
     * Each read wraps the state flow in a new LiveData.
     */
    val enabledState: LiveData<Boolean>
        get() = enabled.asLiveData()

    val viewportLiveData: LiveData<Viewport>
        get() = viewport

    val playbackErrorsLiveData: LiveData<ConsumableValue<PlayerError>>
        get() = playbackErrors

    /**
     * Pauses before selecting; sets the value directly, so it is called on the main thread.
     */
    protected fun setSelectedEffect(effect: T) {
        setPlaying(false)
        selectedEffect.value = effect
    }

    private inner class PositionCollector : FlowCollector<Int> {
        /**
         * Every request refreshes state, but a seek is applied only when it moves at least 33 from
         * the last applied one: after 1000, 1020 is skipped and 1040 is applied. Right after a
         * reset, 0 is skipped since it is only 1 away from -1.
         */
        override suspend fun emit(value: Int) {
            notifyStateChanged()
            if (abs(value - lastSeekPosition) >= 33) {
                videoPlayer.setRenderMode(value)
                lastSeekPosition = value
                position.postValue(value)
            }
        }
    }

    /**
     * Extra lines above and below the visible tracks; any nonzero total makes
     * setEffectListInternal call adjustEffects.
     */
    data class ExcessLines(val top: Int, val bottom: Int) {
        val total: Int = top + bottom
    }

    companion object {
        protected const val TAG: String = "TimelineBaseViewModel"
    }

    /**
     * Pauses and forgets the last applied seek, so the next request is measured against -1.
     */
    open fun resetPlaybackPosition() {
        setPlaying(false)
        lastSeekPosition = -1
    }

    val playing: LiveData<Boolean> get() = playingData

    /**
     * Called on every player state change and from notifyStateChanged.
     */
    private fun updateEnabledState() {
        enabled.value = currentEffect == null
    }
}
