package app.editor.track

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.ParcelUuid
import android.os.Vibrator
import android.util.Range
import android.view.SurfaceHolder
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.editor.actionbuttons.TimelineBaseViewModel
import app.editor.timeline.music.EffectAnimationHolder
import app.editor.timeline.music.EffectListViewModel
import app.editor.timeline.music.MusicEditorConfig
import app.editor.timeline.music.MusicTimelineItem
import app.editor.timeline.music.TimelineItemProvider
import app.editor.timeline.state.EffectStatus
import app.editor.timeline.state.EqualizerEffectItem
import app.timeline.editor.actions.EditorActionKind
import app.timeline.editor.actions.TimelineEffectEditorAction
import app.timeline.editor.actions.TimelineEffectEditorActionButton
import com.fenriro.sdk.core.ResolutionTable
import com.fenriro.sdk.core.SizeResolver
import com.fenriro.sdk.core.alertdialog.AlertDialogPresenter
import com.fenriro.sdk.core.data.DraftHolder
import com.fenriro.sdk.core.data.DraftRepository
import com.fenriro.sdk.core.data.DurationFormat
import com.fenriro.sdk.core.data.PanelController
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.UriValidator
import com.fenriro.sdk.core.effect.FilterGraphProvider
import com.fenriro.sdk.core.media.AspectRatioProvider
import com.fenriro.sdk.core.media.UriInspector
import com.fenriro.sdk.core.media2.MediaDuration
import com.fenriro.sdk.core.ui.ConsumableValue
import com.fenriro.sdk.core.ui.ScreenComponent
import com.fenriro.sdk.core.ui.ScreenComponent.ComponentResult
import com.fenriro.sdk.decode.Equalizer
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.editor.info.totalPlayDuration
import com.fenriro.sdk.editor.model.ThumbCollectorCache
import com.fenriro.sdk.editor.model.TimelineEditor
import com.fenriro.sdk.effects.drawer.MaskRendererFactory
import com.fenriro.sdk.player.ScaleMode
import com.fenriro.sdk.player.VideoPlayer
import com.fenriro.sdk.veui.data.AudioRecorder
import com.fenriro.sdk.veui.data.EditorEffectConverter
import com.fenriro.sdk.veui.data.EditorStorage
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.TrackType
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineVideoContainerView
import java.io.File
import java.lang.ref.WeakReference
import java.util.UUID
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToLong
import kotlinx.coroutines.launch

/**
 * Music editor: audio tracks and voice recordings on the timeline over the video, their trim,
 * volume and equalizer, and the video volume. Nothing reaches the session before saveEffects.
 */
class MusicEditorViewModel(
    private val applicationContext: Context,
    videoPlayer: VideoPlayer,
    maskRendererFactory: MaskRendererFactory,
    timelineEditor: TimelineEditor,
    private val screenComponent: ScreenComponent<TrackData, Fragment>,
    musicEditorConfig: MusicEditorConfig,
    equalizerPlayer: EqualizerPlayer,
    private val panelController: PanelController,
    private val audioRecorder: AudioRecorder,
    sizeResolver: SizeResolver,
    vibrator: Vibrator,
    editorStorage: EditorStorage,
    durationFormatter: DurationFormat,
    trimmerDurationFormatter: DurationFormat,
    effectProvider: TimelineItemProvider,
    uriValidator: UriValidator,
    private val draftRepository: DraftRepository,
    private val equalizer: Equalizer,
    private val effectListViewModel: EffectListViewModel,
    alertDialogPresenter: AlertDialogPresenter,
    resolutionTable: ResolutionTable,
    scaleMode: ScaleMode,
    aspectRatioProvider: AspectRatioProvider,
    private val draftHolder: DraftHolder,
    private val effectAnimationHolder: EffectAnimationHolder,
    thumbCollectorCache: ThumbCollectorCache,
    private val uriInspector: UriInspector,
) : TimelineBaseViewModel<EditorMusicEffect>(
    applicationContext,
    videoPlayer,
    maskRendererFactory,
    timelineEditor,
    editorStorage,
    sizeResolver,
    vibrator,
    durationFormatter,
    resolutionTable,
    scaleMode,
    aspectRatioProvider,
    thumbCollectorCache
) {

    enum class ViewState { EDIT_MUSIC, EDIT_VIDEO_VOLUME, START_VOICE_RECORDING, STOP_VOICE_RECORDING }

    /**
     * A recording in progress (isRecording) or just stopped, with the effect that stands for it.
     */
    data class VoiceRecordingStatus(val isRecording: Boolean, val effect: EditorMusicEffect)

    /**
     * limitDurationMs is the shortest range a track can be trimmed to.
     */
    data class DurationConfig(val limitDurationMs: Long)

    val config: MusicEditorConfig = musicEditorConfig
    val trackValidator: UriValidator = uriValidator
    val musicPlayer: EqualizerPlayer = equalizerPlayer
    val durationFormatter: DurationFormat = trimmerDurationFormatter
    val confirmationDialogProvider: AlertDialogPresenter = alertDialogPresenter
    val durationConfig = DurationConfig(musicEditorConfig.minEffectDurationMs)

    val actionItems: List<TimelineEffectEditorActionButton> =
        effectProvider.provide().map { TimelineEffectEditorActionButton(it, true) }

    private val viewStateData = MutableLiveData(ViewState.EDIT_MUSIC)
    val viewState: LiveData<ViewState> get() = viewStateData

    private val exitEvents = MutableLiveData<ConsumableValue<Unit>>()
    val exitEvent: LiveData<ConsumableValue<Unit>> get() = exitEvents

    private val voiceRecordingEvents = MutableLiveData<ConsumableValue<VoiceRecordingStatus>>()
    val voiceRecordingEvent: LiveData<ConsumableValue<VoiceRecordingStatus>> get() = voiceRecordingEvents

    private val volumeLevelData = MutableLiveData<Float>()
    val volumeLevel: LiveData<Float> get() = volumeLevelData

    /**
     * The video volume that the session holds; setVolumeLevel changes only the working value.
     */
    var videoVolume: Float = 1F
        private set

    private val trimRangeData = MutableLiveData<LongRange>()
    val trimRange: LiveData<LongRange> get() = trimRangeData

    private val seekPositionData = MutableLiveData<Long>()
    val seekPosition: LiveData<Long> get() = seekPositionData

    /**
     * Position of the preview cursor in the selected track's source, from 0 to 1.
     */
    var playbackProgress: Float = 0F
        private set

    val musicEffects: LiveData<List<EditorMusicEffect>> get() = effectsLiveData
    val selectedEffect: LiveData<EditorMusicEffect?> get() = selectedEffectLiveData
    val playerPosition: LiveData<Int> get() = position
    val thumbsMeta get() = distinctThumbMeta
    val errors: LiveData<ConsumableValue<EditorActionKind>> get() = errorEvents
    val playerErrors get() = playbackErrorsLiveData

    /**
     * True while one more track fits the track limit.
     */
    val canRedo: LiveData<Boolean> = effectsLiveData.map { it.size < config.maxTrackCount }

    val effectItems: LiveData<List<EqualizerEffectItem>> get() = effectListViewModel.items

    private var originalEffects: List<EditorMusicEffect> = emptyList()
    private var recordingEffect: EditorMusicEffect? = null
    private var recordingActive = false
    private var recordingStartedAt = 0L
    private var hostFragment: WeakReference<Fragment>? = null

    override val currentEffect: EditorActionKind?
        get() = if (effects.size >= config.maxTrackCount) EffectStatus.Empty else null

    override fun getCollectorKey(): String = "MusicEditor"

    override val trackCount: Int get() = config.timelineCount

    override fun adjustEffects(topLines: Int, currentEffect: List<EditorMusicEffect>) = currentEffect

    override fun applyEffect(effect: EditorMusicEffect) {
        setSelectedEffect(effect)
        effectListViewModel.selectEffect(effect.equalizerEffect)
        trimRangeData.value = effect.startOnSourceMs..(effect.startOnSourceMs + effect.effectDurationMs)
        playbackProgress = effect.startOnSourceMs.toFloat() / max(effect.sourceDurationMs, 1L)
    }

    /**
     * Only files made in this session go with a removed track: a voice recording or an equalized
     * copy. Tracks from the session keep theirs, so resetEffects can bring them back.
     */
    override fun isDeletable(effect: EditorMusicEffect): Boolean =
        originalEffects.none { it.uuid == effect.uuid } &&
            (effect.type == TrackType.VOICE || effect.playUri != effect.sourceUri)

    fun setHostFragment(fragment: WeakReference<Fragment>) {
        hostFragment = fragment
        screenComponent.attachView(fragment)
    }

    fun preparePlayer(surfaceHolder: SurfaceHolder, videoRanges: List<VideoRecordRange>) {
        prepare(surfaceHolder, videoRanges)
        // The session's tracks are read once an opening; later edits stay local until saveEffects.
        if (originalEffects.isEmpty()) {
            originalEffects = effectsRepository.getItems().filterIsInstance<EditorMusicEffect>()
            setEffectListInternal(originalEffects)
        }
        if (volumeLevelData.value == null) videoVolume = effectsRepository.getProgress()
        volumeLevelData.value = volumeLevelData.value ?: videoVolume
        setTotalDuration(videoRanges.totalPlayDuration())
    }

    private var totalDurationMs = 0L

    private fun setTotalDuration(durationMs: Long) {
        totalDurationMs = durationMs
    }

    fun releasePlayer(surfaceHolder: SurfaceHolder) {
        releaseSurface(surfaceHolder)
    }

    fun release() {
        if (recordingActive) audioRecorder.release()
        recordingActive = false
        musicPlayer.release()
        releaseResources()
    }

    fun pausePlayback() {
        setPlaying(false)
    }

    fun onTimelineReady() {
        resetPosition()
    }

    fun onTimelineAction() {
        vibrate(config.musicEditorVibrateActionDurationMs)
    }

    fun requestThumbs(thumbParams: TimelineVideoContainerView.ThumbParams, videos: List<VideoRecordRange>) {
        loadThumbs(thumbParams, videos)
    }

    fun updatePosition(position: Int, fromGestures: Boolean, fromUser: Boolean) {
        setVideoPosition(position, fromGestures, fromUser)
    }

    fun setViewState(state: ViewState) {
        setPlaying(false)
        viewStateData.value = state
    }

    /**
     * Back or cancel: in a recording state it leaves the recording; otherwise the screen asks to
     * close.
     */
    fun onActionButtonClicked() {
        when (viewStateData.value) {
            ViewState.START_VOICE_RECORDING, ViewState.STOP_VOICE_RECORDING -> cancelVoiceRecording()
            else -> exitEvents.value = ConsumableValue(Unit)
        }
    }

    fun hasChanges(): Boolean = effects != originalEffects || volumeLevelData.value != videoVolume

    fun setVolumeLevel(volume: Float) {
        volumeLevelData.value = volume
        videoPlayer.setVolume(volume)
    }

    fun createActionDialog(context: Context, action: TimelineEffectEditorAction): ComponentResult<TrackData>? =
        screenComponent.createResult(context, Bundle())

    fun launchTrackPicker(host: WeakReference<Fragment>, intent: Intent, handler: (TrackData) -> Unit) {
        screenComponent.handleResult(host, intent, handler)
    }

    /**
     * Places the track at the playback position on the first free timeline, as long as the video
     * lasts and the next track on that timeline allows; its wave follows once the sound is read.
     */
    fun addToTrackList(track: TrackData) {
        val sourceDurationMs = MediaDuration(false).getDurationMillis(applicationContext, track.localUri)
        // The track keeps its id as uuid; a second placement of the same track gets a new one.
        val uuid = ParcelUuid(track.id).takeIf { findEffectByUuid(it) == null } ?: ParcelUuid(UUID.randomUUID())
        placeEffect(track.localUri, track.title, sourceDurationMs, TrackType.TRACK, uuid)?.let { effect ->
            commitEffect(effect)
            selectEffect(effect)
            readWave(effect)
        }
    }

    /** Puts the placed track's wave on it once its sound is read. */
    private fun readWave(effect: EditorMusicEffect) {
        viewModelScope.launch {
            val wave = uriInspector.inspect(effect.sourceUri, true) ?: return@launch
            findEffectByUuid(effect.uuid)?.let { replaceEffect(it.copy(waveData = wave)) }
        }
    }

    private fun placeEffect(uri: android.net.Uri, title: String, sourceDurationMs: Long, type: TrackType, uuid: ParcelUuid): EditorMusicEffect? {
        if (effects.size >= config.maxTrackCount) {
            errorEventsMutable.value = ConsumableValue(EffectStatus.Empty)
            return null
        }
        val start = (position.value ?: 0).toLong()
        val track = findBusiestTrack(effects, start, config.minEffectDurationMs)
        val room = track?.let { getAvailableDuration(it, start, max(totalDurationMs - start, 0L)) } ?: 0L
        if (track == null || room < config.minEffectDurationMs) {
            errorEventsMutable.value = ConsumableValue(EditorActionKind.Undo)
            return null
        }
        val duration = if (type == TrackType.VOICE) room else min(sourceDurationMs, room)
        return EditorMusicEffect(
            uuid,
            sourceUri = uri,
            effectDurationMs = duration,
            startOnSourceMs = 0L,
            startOnTimelineMs = start,
            volume = 1F,
            timelineIndex = track,
            playUri = uri,
            normalSpeedEffectDurationMs = duration,
            equalizerEffect = null,
            sourceTitle = title,
            sourceDurationMs = sourceDurationMs,
            waveData = null,
            type = type
        )
    }

    /**
     * Keeps a moved or resized track on the timeline: its end is cut at the video's end and at the
     * next track on the same timeline.
     */
    fun updateEffect(effect: EditorMusicEffect): EditorMusicEffect {
        val start = max(effect.startOnTimelineMs, 0L)
        val room = getAvailableDuration(effect.timelineIndex, start, max(totalDurationMs - start, 0L), effect.uuid)
        val duration = min(effect.effectDurationMs, room)
        return effect.copy(startOnTimelineMs = start, effectDurationMs = duration, normalSpeedEffectDurationMs = duration)
    }

    fun commitEffect(effect: EditorMusicEffect) {
        if (effect.effectDurationMs < config.minEffectDurationMs) {
            errorEventsMutable.value = ConsumableValue(EditorActionKind.Redo)
            resetPosition()
            return
        }
        if (findEffectByUuid(effect.uuid) != null) {
            replaceEffect(effect)
        } else {
            setEffectListInternal(effects + effect)
        }
        setMusicEffects(effects)
    }

    /**
     * The actions for the current selection: adding is always offered, the track actions only
     * with a selected track.
     */
    fun getActionsForEffect(effect: EditorMusicEffect?): List<TimelineEffectEditorAction> =
        actionItems.map { it.action }.filter { action ->
            effect != null || action is MusicTimelineItem.AddMusicTrackItem ||
                action is MusicTimelineItem.AddVoiceRecordingItem || action is MusicTimelineItem.AddMusicEffectItem
        }

    /**
     * Applies the picked equalizer effect to the selected track: its audio is filtered into a new
     * file in the session that then plays in its place. The "none" item gives the source back.
     */
    fun getActionsForEffect(item: EqualizerEffectItem) {
        val effect = getSelectedEffect() ?: return
        val graph = item.checkableEffect.effect.provider?.provide() as? FilterGraphProvider
        val playUri = if (graph == null) {
            effect.sourceUri
        } else {
            val source = File(requireNotNull(effect.sourceUri.path))
            // Named after the track, in the session's folder (getCacheDirectory gives the session file in it). A track from
            // the session gets a new name, so the file its saved state plays is not overwritten.
            val name = if (originalEffects.any { it.uuid == effect.uuid }) effect.uuid.toString() + "-" + UUID.randomUUID() else effect.uuid.toString()
            val target = File(sessionHelper.getCacheDirectory().parentFile, name + "." + source.extension)
            if (!equalizer.applyFilter(source, target, graph.filterGraph)) {
                errorEventsMutable.value = ConsumableValue(EffectStatus.Failed)
                return
            }
            target.toUri()
        }
        effectListViewModel.selectEffect(graph)
        commitEffect(effect.copy(equalizerEffect = graph, playUri = playUri))
    }

    fun setEffectVolume(volume: Float) {
        val effect = getSelectedEffect() ?: return
        if (effect.volume != volume) {
            commitEffect(effect.copy(volume = volume))
        }
        musicPlayer.setVolume(volume)
    }

    /**
     * The range is given as the trimmer reports it, in percents of the source, e.g. 25..75 of a
     * 4000 ms source is 1000..3000 ms.
     */
    fun setTrimRange(range: Range<Float>) {
        val effect = getSelectedEffect() ?: return
        trimRangeData.value = (range.lower * effect.sourceDurationMs / 100).roundToLong()..(range.upper * effect.sourceDurationMs / 100).roundToLong()
    }

    fun isSelectionValid(range: Range<Float>): Boolean {
        val effect = getSelectedEffect() ?: return false
        return (range.upper - range.lower) * effect.sourceDurationMs / 100 >= durationConfig.limitDurationMs
    }

    fun applyTrimRange(range: Range<Float>) {
        val effect = getSelectedEffect() ?: return
        setTrimRange(range)
        val trim = trimRangeData.value ?: return
        val trimmed = updateEffect(
            effect.copy(
                startOnSourceMs = trim.first,
                effectDurationMs = trim.last - trim.first,
                normalSpeedEffectDurationMs = trim.last - trim.first
            )
        )
        commitEffect(trimmed)
    }

    /** The cursor's place in percents of the source, as the trimmer reports it. */
    fun seekToPercent(percent: Float) {
        val effect = getSelectedEffect() ?: return
        playbackProgress = percent / 100
        val timeMs = (percent * effect.sourceDurationMs / 100).roundToLong()
        seekPositionData.value = timeMs
        musicPlayer.seekTo(timeMs.toInt())
    }

    fun timeToRatio(timeMs: Long): Float {
        val effect = getSelectedEffect() ?: return 0F
        seekPositionData.postValue(timeMs)
        return timeMs.toFloat() / max(effect.sourceDurationMs, 1L)
    }

    fun requestVoiceRecording() {
        if (effects.size >= config.maxTrackCount) {
            errorEventsMutable.value = ConsumableValue(EffectStatus.Empty)
            return
        }
        setViewState(ViewState.START_VOICE_RECORDING)
    }

    fun beginVoiceRecording() {
        val file = audioRecorder.getFile()
        val effect = placeEffect(file.toUri(), file.nameWithoutExtension, 0L, TrackType.VOICE, ParcelUuid(UUID.randomUUID()))
            ?: return setViewState(ViewState.EDIT_MUSIC)
        try {
            audioRecorder.start()
        } catch (e: Exception) {
            logError(e, "Cannot start voice recording")
            errorEventsMutable.value = ConsumableValue(EffectStatus.Loading)
            return setViewState(ViewState.EDIT_MUSIC)
        }
        recordingEffect = effect
        recordingActive = true
        recordingStartedAt = System.currentTimeMillis()
        // The recording stops by itself where the free room on its timeline ends.
        audioRecorder.scheduleStop(effect.effectDurationMs) { finishVoiceRecording() }
        voiceRecordingEvents.value = ConsumableValue(VoiceRecordingStatus(true, effect))
        videoPlayer.setRenderMode(effect.startOnTimelineMs.toInt())
        videoPlayer.setPlayWhenReady(true)
    }

    fun finishVoiceRecording() {
        val effect = recordingEffect ?: return
        // The scheduled stop and the stop button can both arrive; only the first one counts.
        if (!recordingActive) return
        recordingActive = false
        videoPlayer.pause()
        val durationMs = min(System.currentTimeMillis() - recordingStartedAt, effect.effectDurationMs)
        audioRecorder.release()
        val recorded = effect.copy(
            effectDurationMs = durationMs,
            normalSpeedEffectDurationMs = durationMs,
            sourceDurationMs = durationMs
        )
        recordingEffect = recorded
        voiceRecordingEvents.value = ConsumableValue(VoiceRecordingStatus(false, recorded))
        if (durationMs < config.minTrackDurationMs) {
            errorEventsMutable.value = ConsumableValue(EffectStatus.Ready)
            cancelVoiceRecording()
        } else {
            setViewState(ViewState.STOP_VOICE_RECORDING)
        }
    }

    /**
     * Leaves the recording mode and keeps the recorded voice as a track.
     */
    fun discardVoiceRecording() {
        recordingEffect?.let { commitEffect(it); readWave(it) }
        recordingEffect = null
        setViewState(ViewState.EDIT_MUSIC)
    }

    /**
     * Drops the recording and its file.
     */
    fun cancelVoiceRecording() {
        recordingEffect?.let { effect ->
            if (recordingActive) audioRecorder.release()
            recordingActive = false
            if (!File(requireNotNull(effect.sourceUri.path)).let { !it.exists() || it.delete() }) {
                errorEventsMutable.value = ConsumableValue(EffectStatus.Idle)
            }
        }
        recordingEffect = null
        setViewState(ViewState.EDIT_MUSIC)
    }

    /**
     * Writes the tracks and the video volume into the editor session and into the session's file,
     * which the editor screen and a draft read them from.
     */
    fun saveEffects() {
        effectsRepository.setItems(effects)
        SessionJsonSerializer.saveMusicEffects(sessionHelper.getCacheDirectory(), EditorEffectConverter.toFilterModels(effects))
        videoVolume = volumeLevelData.value ?: videoVolume
        SessionJsonSerializer.saveVolume(sessionHelper.getCacheDirectory(), videoVolume)
        effectsRepository.setVolume(videoVolume)
        originalEffects = effects
    }

    fun resetEffects() {
        setEffectListInternal(originalEffects)
        setMusicEffects(originalEffects)
        setVolumeLevel(videoVolume)
    }

    fun clearMusicEffects() {
        clearSelection()
        setEffectListInternal(emptyList())
        // The next opening reads the session's tracks again.
        originalEffects = emptyList()
    }
}
