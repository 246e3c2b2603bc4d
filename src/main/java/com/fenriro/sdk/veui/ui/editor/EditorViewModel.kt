package com.fenriro.sdk.veui.ui.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.util.Log
import android.util.Size
import android.view.SurfaceHolder
import androidx.core.net.toFile
import androidx.fragment.app.Fragment
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.AppDispatchers
import com.fenriro.sdk.core.EffectConfigParser
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.effect.CheckableArEffect
import com.fenriro.sdk.core.effect.Effect2
import com.fenriro.sdk.core.effect.Effect3
import com.fenriro.sdk.core.effect.EffectInfo2
import com.fenriro.sdk.core.effect.IntensityEffect
import com.fenriro.sdk.core.effect.isNetworkEffect
import com.fenriro.sdk.core.gl.Viewport
import com.fenriro.sdk.core.media.AlertResources
import com.fenriro.sdk.core.media.DraftAlertType
import com.fenriro.sdk.editor.info.VideoRangeList
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.editor.model.ObjectEffectCoordinatesParams
import com.fenriro.sdk.editor.model.StickerEffectCreationParams
import com.fenriro.sdk.editor.model.TimelineEntryPosition
import com.fenriro.sdk.effect.index.ItemIndex
import com.fenriro.sdk.effect.index.applyTransform
import com.fenriro.sdk.effect.registry.EffectRegistry
import com.fenriro.sdk.core.effect.RenderParams
import com.fenriro.sdk.effects.mask.MaskDrawableEffect
import com.fenriro.sdk.effects.media.UriEffect
import com.fenriro.sdk.effects.timeline.SpeedEffect
import com.fenriro.sdk.effects.timeline.TimedEffect
import com.fenriro.sdk.effects.timeline.VisualEffect
import com.fenriro.sdk.export.ExportTaskParams
import com.fenriro.sdk.k.n.palette.TextOnVideoAppearanceParams
import com.fenriro.sdk.player.PlayerError
import com.fenriro.sdk.player.PlayerState
import com.fenriro.sdk.ve.thumbs.ThumbCollector
import com.fenriro.sdk.ve.thumbs.ThumbConsumer
import com.fenriro.sdk.ve.thumbs.ThumbHandler
import com.fenriro.sdk.ve.thumbs.ThumbRequestParams
import com.fenriro.sdk.ve.thumbs.ThumbsHandler
import com.fenriro.sdk.veui.data.EditorEffectConverter
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.EffectsData
import com.fenriro.sdk.veui.ui.PlaybackState
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.IdentityHashMap
import java.util.UUID
import kotlin.reflect.KClass
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import android.os.ParcelUuid
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.core.ResolutionTable
import com.fenriro.sdk.core.SizeResolver
import com.fenriro.sdk.core.alertdialog.AlertDialogPresenter
import com.fenriro.sdk.core.data.DraftRepository
import com.fenriro.sdk.core.media.AspectRatioProvider
import com.fenriro.sdk.core.media.SaveMode
import com.fenriro.sdk.core.ui.ConsumableValue
import com.fenriro.sdk.editor.model.ColorItem
import com.fenriro.sdk.editor.model.EditorEffects
import com.fenriro.sdk.editor.model.IdResolver
import com.fenriro.sdk.editor.model.InteractiveElement
import com.fenriro.sdk.editor.model.InteractionType
import com.fenriro.sdk.editor.model.ThumbCollectorCache
import com.fenriro.sdk.editor.model.TimedEffectParams
import com.fenriro.sdk.editor.model.TimelineEditor
import com.fenriro.sdk.editor.model.VisualEffectParams
import com.fenriro.sdk.editor.state.EffectsViewModel
import com.fenriro.sdk.effects.drawer.MaskRendererFactory
import com.fenriro.sdk.k.n.palette.FontItem
import com.fenriro.sdk.player.ScaleMode
import com.fenriro.sdk.player.VideoPlayer
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorError
import com.fenriro.sdk.veui.data.EditorStateHolder
import com.fenriro.sdk.veui.data.EditorStorage
import com.fenriro.sdk.veui.data.ObjectEffectHandler
import com.fenriro.sdk.veui.data.ObjectsRepository
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.stickers.ApiKeyProvider
import com.fenriro.sdk.veui.ui.BaseViewModel
import com.fenriro.sdk.veui.ui.EffectsProvider
import java.util.Stack
import java.util.concurrent.atomic.AtomicBoolean

/**
 * State of the main editor screen: the object effects (text, stickers, pixelate) placed on the
 * video, their undo history, and the session file they are kept in.
 */
class EditorViewModel internal constructor(
    context: Context,
    internal val arEffectHandler: EditorAREffectHandler,
    internal val editorStorage: EditorStorage,
    internal val stickersRepository: ObjectsRepository,
    internal val maskRendererFactory: MaskRendererFactory,
    val editorConfig: EditorConfig,
    internal val editorEffects: EditorEffects,
    internal val apiKeyProvider: ApiKeyProvider,
    internal val effectsProvider: EffectsProvider,
    internal val sizeResolver: SizeResolver,
    internal val resolutionTable: ResolutionTable,
    internal val videoPlayer: VideoPlayer,
    internal val objectEffectHandler: ObjectEffectHandler,
    internal val timelineEditor: TimelineEditor,
    internal val editorStateHolder: EditorStateHolder,
    internal val draftRepository: DraftRepository,
    val alertDialogPresenter: AlertDialogPresenter,
    internal val idResolver: IdResolver,
    internal val saveMode: SaveMode,
    internal val scaleMode: ScaleMode,
    internal val effectsViewModel: EffectsViewModel,
    internal val aspectRatioProvider: AspectRatioProvider,
    internal val thumbCollectorCache: ThumbCollectorCache
) : BaseViewModel() {

    internal val appContext: Context = context.applicationContext ?: context

    /** The AR masks list; downloads go through it. */
    internal val effectsRepository: EditorAREffectHandler get() = arEffectHandler

    /** Where bitmaps of text effects and the session file are kept. */
    internal val draftManager: EditorStorage get() = editorStorage

    /** True while a saved session is being restored; applied-effects refreshes wait for it. */
    internal val sessionProvider = AtomicBoolean(false)

    /** Set when the editor must drop its state before the next session is loaded. */
    internal var needsReset = false

    private val loaded = MutableLiveData(false)

    /**
     * Snapshots of the object effects taken before each change; restoreLastAction goes back to the
     * newest one.
     */
    private val effectHistory = Stack<List<VisualEffectParams>>()

    /** The interaction effects as they were before a step that changed them, keyed by that step's snapshot. */
    private val interactionHistory = IdentityHashMap<List<VisualEffectParams>, List<ObjectEffect.InteractionEffect>>()

    /** The interaction effects as the board last published them, before any move still in progress. */
    private var publishedInteractions: List<ObjectEffect.InteractionEffect> = emptyList()

    /**
     * The object effects as the board shows them, keyed by uuid. Their bitmaps live here; the
     * session keeps the params. Interaction effects have no session form and live only here.
     */
    private val boardEffects = LinkedHashMap<ParcelUuid, ObjectEffect>()

    private val _objectEffects = MutableLiveData<Set<ObjectEffect>>(emptySet())
    val objectEffects: LiveData<Set<ObjectEffect>> = _objectEffects

    private val _interactionEvents = MutableLiveData<ConsumableValue<InteractionType>>()
    val interactionEvents: LiveData<ConsumableValue<InteractionType>> = _interactionEvents

    /** The fonts offered by the text editor (the name is the one its callers use). */
    val musicEffectsEvents = MutableLiveData<List<FontItem>>()

    val maskActivated = MutableLiveData(false)

    /** Whether the editor offers time effects (speed and the like) at all. */
    val hasTimeEffects: Boolean
        get() = editorEffects.time.isNotEmpty()

    /** Whether the editor offers visual effects at all. */
    val hasVisualEffects: Boolean
        get() = editorEffects.visual.isNotEmpty()

    private fun currentObjectEffects(): List<VisualEffectParams> =
        effectsViewModel.state.primaryItems.value

    /** Adds the effect, or replaces the stored one with the same uuid, and saves the session. */
    fun saveEffect(effect: VisualEffectParams) {
        val current = currentObjectEffects()
        effectHistory.push(current)
        val index = current.indexOfFirst { it.uuid == effect.uuid }
        val updated = if (index < 0) {
            current + effect
        } else {
            current.toMutableList().also { it[index] = effect }
        }
        storeObjectEffects(updated)
    }

    /**
     * Removes the effect from the session. An undo step records no history of its own, so undoing
     * never creates a new step to undo.
     */
    fun removeEffect(effect: VisualEffectParams, isUndoOperation: Boolean = false) {
        val current = currentObjectEffects()
        if (current.none { it.uuid == effect.uuid }) return
        if (!isUndoOperation) {
            effectHistory.push(current)
        }
        storeObjectEffects(current.filterNot { it.uuid == effect.uuid })
    }

    /** The object effect on the board with this uuid. */
    fun findEffect(uuid: ParcelUuid): ObjectEffect? = boardEffects[uuid]

    private fun storedEffect(uuid: ParcelUuid): VisualEffectParams? =
        currentObjectEffects().firstOrNull { it.uuid == uuid }

    fun hasActiveHistory(): Boolean = effectHistory.isNotEmpty()

    /**
     * Undo. While an effect panel is open, the newest effect started there is taken back; otherwise
     * the object effects go back to what they were before the last change.
     */
    fun restoreLastAction() {
        if (currentEffectType != null && uncommittedEffects.isNotEmpty()) {
            timelineEditor.removeTrack(uncommittedEffects.removeAt(uncommittedEffects.lastIndex))
            publishTimelineState()
            return
        }
        if (effectHistory.isEmpty()) return
        val snapshot = effectHistory.pop()
        interactionHistory.remove(snapshot)?.let { interactions ->
            boardEffects.values.removeAll { it is ObjectEffect.InteractionEffect }
            interactions.forEach { boardEffects[it.uuid] = it }
        }
        storeObjectEffects(snapshot)
    }

    fun hasEffectsToSave(): Boolean =
        currentObjectEffects().isNotEmpty() ||
            effectsViewModel.state.secondaryItems.value.isNotEmpty() ||
            effectsViewModel.state.thirdItems.value.isNotEmpty()

    /** The interaction picker chose a type; the interaction screen reads it from here. */
    fun applyEditorEffect(type: InteractionType) {
        _interactionEvents.value = ConsumableValue(type)
    }

    fun setLoaded(isLoaded: Boolean) {
        loaded.value = isLoaded
    }

    /** Drops the undo history and every stored effect. */
    fun resetState() {
        effectHistory.clear()
        interactionHistory.clear()
        effectsViewModel.reset()
        boardEffects.clear()
        publishObjectEffects()
        needsReset = false
    }

    /** Puts the object effects of a saved session in place; the history starts empty. */
    fun applySession(session: SessionJsonSerializer.SerializedEditorEffects) {
        effectHistory.clear()
        interactionHistory.clear()
        storeObjectEffects(session.objectEffects)
    }

    /**
     * Puts the music, video volume, timed effects and colour filter of a saved session in place,
     * then ends the restore. The timeline editor is app-wide: it takes this session's music and
     * effects in place of another session's. The colour is checked and applied once the colour list
     * that holds it is loaded.
     */
    fun restoreEffects(session: SessionJsonSerializer.SerializedEditorEffects) {
        effectsViewModel.updateMusicEffects(session.musicEffects)
        effectsViewModel.updateTimedEffects(session.visualEffects)
        timelineEditor.reset()
        timelineEditor.setVolume(session.videoVolume)
        videoPlayer.setVolume(session.videoVolume)
        timelineEditor.setItems(EditorEffectConverter.toMusicEffects(session.musicEffects, editorEffects.equalizer.map { it.provide() }))
        // The stored pixelates carry no uuid or mask: the board's (from applySession) go on the
        // timeline as Pixelate applies them.
        timelineEditor.addTracks(session.visualEffects.mapNotNull { toTimedEffect(it) } + boardEffects.values.filterIsInstance<ObjectEffect.PixelateEffect>().map { effect ->
            val params = RenderParams().apply { effect.coordinatesParams.run { applyTransform(x, y, width, height, scale, rotation, Matrix()) } }
            val start = effect.getStartTime().toInt()
            val end = start + effect.getEndTime().toInt()
            VisualEffect(EffectRegistry.createIndexedBitmapEffect(effect.uuid.uuid, effect.maskBitmap, params, effect.squareSize), itemIndex.locate(start), start, itemIndex.locate(end), end)
        })
        session.color?.let { color ->
            viewModelScope.launch {
                val effect = colorEffects.asFlow().mapNotNull { list -> list.firstOrNull { it.arEffect.name == color.title } }.first()
                saveEffect(effect)
                if (!effect.isUncheckable) applyColorEffect(effect.arEffect)
            }
        }
        sessionProvider.set(false)
    }

    /**
     * A stored visual or time effect made anew from the editor's list that holds its class, or a
     * mask from its uri, over its span.
     */
    private fun toTimedEffect(params: TimedEffectParams): TimedEffect<*>? {
        val id = EffectRegistry.getResourceNameBySimpleName(params.drawableClassName)
        val drawable = (editorEffects.visual + editorEffects.time).firstOrNull { it.id == id }?.provide()
            ?: MaskDrawableEffect(Uri.parse(params.additionalInfo)).takeIf { params.drawableClassName == MaskDrawableEffect::class.java.simpleName }
        val start = params.startOnTimelineMs.toInt()
        val end = start + params.effectDurationMs.toInt()
        return when (drawable) {
            is IntensityEffect -> SpeedEffect(drawable, itemIndex.locate(start), start, itemIndex.locate(end), end)
            is Effect3 -> VisualEffect(drawable, itemIndex.locate(start), start, itemIndex.locate(end), end)
            else -> null
        }
    }

    private fun storeObjectEffects(effects: List<VisualEffectParams>) {
        effectsViewModel.updateObjectEffects(effects)
        publishObjectEffects()
    }


    /**
     * The board's set follows the stored params: each keeps its bitmap from the board (or loads it
     * from the draft storage), takes the stored position and time, and the interaction effects
     * stay as they are.
     */
    private fun publishObjectEffects() {
        val stored = currentObjectEffects().mapNotNull { params -> toObjectEffect(params, boardEffects[params.uuid]) }
        val interactions = boardEffects.values.filterIsInstance<ObjectEffect.InteractionEffect>()
        boardEffects.clear()
        (stored + interactions).forEach { boardEffects[it.uuid] = it }
        publishedInteractions = interactions
        _objectEffects.postValue(boardEffects.values.toSet())
        refreshAppliedEffects()
    }

    private fun toObjectEffect(params: VisualEffectParams, known: ObjectEffect?): ObjectEffect? = try {
        when (params) {
            is VisualEffectParams.StickerEffectParams -> ObjectEffect.StickerEffect(
                params.uuid, params.startOnTimelineMs, params.effectDurationMs, params.timelineIndex,
                params.coordinatesParams, params.creationTimestampMs, params.uri, params.isHiRes,
                params.title, params.hiResUrl
            )
            is VisualEffectParams.TextEffectParams -> ObjectEffect.TextEffect(
                params.uuid, params.startOnTimelineMs, params.effectDurationMs, params.timelineIndex,
                params.coordinatesParams, params.creationTimestampMs, params.appearanceParams,
                // The image loader reads off the main thread only: the caller waits for it.
                (known as? ObjectEffect.TextEffect)?.bitmap ?: runBlocking(AppDispatchers.getIoDispatcher()) { draftManager.loadBitmap(params.bitmapUri) }
            )
            is VisualEffectParams.PixelateEffectParams -> ObjectEffect.PixelateEffect(
                params.uuid, params.startOnTimelineMs, params.effectDurationMs, params.timelineIndex,
                params.coordinatesParams, params.creationTimestampMs, false, params.title,
                params.titleIndex,
                if (ObjectEffect.PixelateEffect.ShapeType.isCircle(params.type)) {
                    ObjectEffect.PixelateEffect.ShapeType.Circle
                } else {
                    ObjectEffect.PixelateEffect.ShapeType.Square
                },
                (known as? ObjectEffect.PixelateEffect)?.maskBitmap ?: runBlocking(AppDispatchers.getIoDispatcher()) { draftManager.loadPreview(params.bitmapUri) },
                params.squareSize
            )
            else -> null
        }
    } catch (e: Exception) {
        // An effect whose image can't be read is left off the board.
        Log.w(TAG, "Cannot show effect ${params.uuid}", e)
        null
    }

    // ---- Object effects (board) ----

    /** Adds the object effect, or replaces the one with the same uuid, and saves the session. */
    fun saveEffect(effect: ObjectEffect) {
        boardEffects[effect.uuid] = effect
        val params = EditorEffectConverter.toEffectModel(effect, draftManager)
        if (params != null) {
            saveEffect(params)
        } else {
            val snapshot: List<VisualEffectParams> = ArrayList(currentObjectEffects())
            interactionHistory[snapshot] = publishedInteractions
            effectHistory.push(snapshot)
            publishObjectEffects()
        }
    }

    fun removeEffect(effect: ObjectEffect, isUndoOperation: Boolean = false) {
        val stored = storedEffect(effect.uuid)
        if (stored != null) {
            boardEffects.remove(effect.uuid)
            removeEffect(stored, isUndoOperation)
        } else if (boardEffects.remove(effect.uuid) != null) {
            if (!isUndoOperation) effectHistory.push(currentObjectEffects())
            publishObjectEffects()
        }
    }

    /**
     * An effect taken off the board for editing (see removeEffect with isUndoOperation) comes back
     * as it is given, edits included; one on the board stays as it is.
     */
    fun findEffect(effect: ObjectEffect): ObjectEffect {
        if (!boardEffects.containsKey(effect.uuid)) {
            saveEffect(effect)
        }
        return boardEffects[effect.uuid] ?: effect
    }

    /**
     * A sticker shown from its preview GIF switches to its full-size GIF, fetched into its own
     * file, so that the board and the export read it where they read the preview.
     */
    fun applyHiResGif(uuid: ParcelUuid) {
        val sticker = boardEffects[uuid] as? ObjectEffect.StickerEffect ?: return
        if (sticker.isHiRes || sticker.hiResUrl.isEmpty()) return
        viewModelScope.launch {
            try {
                withContext(AppDispatchers.getIoDispatcher()) { stickersRepository.importFile(sticker.uri.toFile(), sticker.hiResUrl) }
                (boardEffects[uuid] as? ObjectEffect.StickerEffect)?.let { saveEffect(it.copy(isHiRes = true)) }
            } catch (ee: EditorError) {
                Log.w(TAG, ee)
            }
        }
    }

    /** An interaction made on the interaction screen, placed where its view stood (board pixels, taken into the effects' size over the video's area on the board). */
    fun addBitmapEffect(x: Float, y: Float, bitmap: Bitmap, params: InteractiveElement) {
        val video = previewSize.value ?: Viewport(boardSize)
        val sx = editorSize.width.toFloat() / video.width
        val sy = editorSize.height.toFloat() / video.height
        saveEffect(
            ObjectEffect.InteractionEffect(
                uuid = ParcelUuid(UUID.randomUUID()),
                startOnTimelineMs = 0L,
                effectDurationMs = totalDurationMs(),
                timelineIndex = boardEffects.size,
                coordinatesParams = ObjectEffectCoordinatesParams((x - video.x) * sx, (y - video.y) * sy, bitmap.width * sx, bitmap.height * sy, 1f, 0f),
                params = params,
                bitmap = bitmap
            )
        )
    }

    /** Intermediate moves only move the board; the final one is saved with its own undo step. */
    fun updateEffectCoordinates(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams, isFinal: Boolean) {
        val moved = when (effect) {
            is ObjectEffect.StickerEffect -> effect.copy(coordinatesParams = coordinatesParams)
            is ObjectEffect.TextEffect -> effect.copy(coordinatesParams = coordinatesParams)
            is ObjectEffect.InteractionEffect -> effect.copy(coordinatesParams = coordinatesParams)
            is ObjectEffect.PixelateEffect -> effect.copy(coordinatesParams = coordinatesParams)
        }
        if (isFinal) {
            saveEffect(moved)
        } else {
            boardEffects[moved.uuid] = moved
        }
    }

    /** A new text: its bitmap is placed at the middle of the board for the whole video. */
    fun addBitmapOverlay(bitmap: Bitmap, appearanceParams: TextOnVideoAppearanceParams, rotation: Float) {
        saveEffect(
            ObjectEffect.TextEffect(
                uuid = ParcelUuid(UUID.randomUUID()),
                startOnTimelineMs = 0L,
                effectDurationMs = totalDurationMs(),
                timelineIndex = boardEffects.size,
                coordinatesParams = centeredCoordinates(bitmap.width, bitmap.height, rotation),
                appearanceParams = appearanceParams,
                bitmap = bitmap
            )
        )
        editorVisible.value = true
    }

    /** A picked sticker: its GIF is saved into the session, then placed at the middle of the board. */
    fun addStickerEffect(params: StickerEffectCreationParams) {
        val uuid = ParcelUuid(UUID.randomUUID())
        val uri = draftManager.saveByteBuffer(uuid.toString(), params.stickerBuffer) ?: run {
            _errorEvents.value = ConsumableValue(IOException("Cannot save sticker ${params.id}"))
            return
        }
        saveEffect(
            ObjectEffect.StickerEffect(
                uuid = uuid,
                startOnTimelineMs = 0L,
                effectDurationMs = totalDurationMs(),
                timelineIndex = boardEffects.size,
                coordinatesParams = centeredCoordinates(params.width, params.height, 0f),
                uri = uri,
                isHiRes = false,
                title = params.title,
                hiResUrl = params.hiResUrl
            )
        )
    }

    private fun centeredCoordinates(width: Int, height: Int, rotation: Float) = ObjectEffectCoordinatesParams(
        x = (editorSize.width - width) / 2f,
        y = (editorSize.height - height) / 2f,
        width = width.toFloat(),
        height = height.toFloat(),
        scale = 1f,
        rotation = rotation
    )

    /** Opens the editor of the object effects of the given kind (text, sticker, ...). */
    val effectEditor = object : EffectEditor {
        override fun shouldPausePlayback(): Boolean = videoPlayer.isPlaying()

        override fun startEditingEffectFor(
            fragment: WeakReference<Fragment>,
            effectReference: KClass<out ObjectEffect>,
            effect: ObjectEffect?,
            videoRangeList: VideoRangeList
        ) {
            pausePlayback()
            objectEffectHandler.apply(fragment, effectReference, effect, videoRangeList)
        }
    }

    interface EffectEditor {
        fun shouldPausePlayback(): Boolean
        fun startEditingEffectFor(
            fragment: WeakReference<Fragment>,
            effectReference: KClass<out ObjectEffect>,
            effect: ObjectEffect?,
            videoRangeList: VideoRangeList
        )
    }

    val hasPixelateEffect: Boolean
        get() = editorConfig.editorSupportsVisualEffects

    /** Masks are offered when the AR effects list has any. */
    val hasIntensityEffects: Boolean
        get() = !arEffectHandler.getEffects().value.isNullOrEmpty()

    /** The text of the config viewer. */
    val config: String
        get() = editorConfig.toString()

    val musicTracks: List<TrackData>
        get() = effectsViewModel.currentMusicEffects().map { TrackData(it.uuid.uuid, it.sourceTitle, it.sourceUri) }

    // ---- Playback ----

    private val itemIndex = ItemIndex()
    private var videoRanges: List<VideoRecordRange> = emptyList()
    private var thumbsHandler: ThumbsHandler? = null

    /** The size that the effects' coordinates are given in: the video's, as the object editors and the export take them. */
    val editorSize: Size
        get() = videoSize

    /** The board's pixels, which the interaction screen places its interactions in. */
    private var boardSize: Size = Size(0, 0)

    val stateEvents = MutableLiveData(PlaybackState.PAUSED)
    val preemptibleState: LiveData<PlaybackState> = stateEvents

    /** The position playback resumes from after the editor was stopped. */
    val editorPositionEvents = MutableLiveData<Int>()

    private val _currentProgress = MutableLiveData(0)
    val currentProgress: LiveData<Int> = _currentProgress

    private val _progressDuration = MutableLiveData(0)
    val progressDuration: LiveData<Int> = _progressDuration

    private val _previewSize = MutableLiveData<Viewport>()
    val previewSize: LiveData<Viewport> = _previewSize

    private val _playbackErrorEvents = MutableLiveData<ConsumableValue<PlayerError>>()
    val playbackErrorEvents: LiveData<ConsumableValue<PlayerError>> = _playbackErrorEvents

    private val _previewMetaUpdates = MutableLiveData<ThumbCollector.ResultVideoThumbsMeta>()
    internal val previewMetaUpdates: LiveData<ThumbCollector.ResultVideoThumbsMeta> = _previewMetaUpdates

    private val _thumbnailUpdates = MutableSharedFlow<MutableList<Bitmap>>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val thumbnailUpdates: Flow<MutableList<Bitmap>> = _thumbnailUpdates

    val editorVisible = MutableStateFlow(true)

    private val _errorEvents = MediatorLiveData<ConsumableValue<Exception>>().apply {
        addSource(arEffectHandler.errorEvents) { value = it }
    }
    val errorEvents: LiveData<ConsumableValue<Exception>> = _errorEvents

    private val _exportCompletedEvents = MutableLiveData<ConsumableValue<Unit>>()
    /** Told when an export could not start for lack of space. */
    val exportCompletedEvents: LiveData<ConsumableValue<Unit>> = _exportCompletedEvents

    private val _textOnMaskEvents = MutableLiveData<ConsumableValue<Unit>>()
    val textOnMaskEvents: LiveData<ConsumableValue<Unit>> = _textOnMaskEvents

    private val _dialogEvents = MutableLiveData<ConsumableValue<DialogEvent>>()
    val dialogEvents: LiveData<ConsumableValue<DialogEvent>> = _dialogEvents

    sealed class DialogEvent {
        class ShowAlert(val type: AlertResources, val confirmAction: () -> Unit, val declineAction: () -> Unit) : DialogEvent()
        class RunAction(val action: () -> Unit) : DialogEvent()
    }

    private val playerListener = object : VideoPlayer.PlayerListener {
        override fun onProgress(progress: Int) {
            _currentProgress.postValue(progress)
        }

        override fun onViewportChanged(viewport: Viewport) {
            _previewSize.postValue(viewport)
        }

        override fun onError(error: PlayerError) {
            Log.e(TAG, "Playback error: $error")
            _playbackErrorEvents.postValue(ConsumableValue(error))
        }

        override fun onStateChanged(state: PlayerState) {
            if (state == PlayerState.FINISHED) {
                stateEvents.postValue(PlaybackState.PAUSED)
            }
        }
    }

    private val thumbsReceiver = object : ThumbConsumer {
        override fun onMetaReady(result: ThumbCollector.ResultVideoThumbsMeta) {
            _previewMetaUpdates.value = result
        }

        override fun onThumbsReady(thumbs: Map<ParcelUuid, List<Bitmap?>>) {
            // One strip in the order of the video ranges.
            _thumbnailUpdates.tryEmit(videoRanges.flatMap { thumbs[it.mediaId].orEmpty().filterNotNull() }.toMutableList())
        }
    }
    private val thumbsListener = ThumbHandler(thumbsReceiver)

    private fun totalDurationMs(): Long = (progressDuration.value ?: 0).toLong()

    private val videoSize: Size
        get() = sizeResolver.getSizeForAspect(
            resolutionTable.getFullHdResolution(),
            editorStorage.getAspectSettings()?.aspectRatio ?: aspectRatioProvider.provide()
        )

    /** Binds the preview to the surface and the video ranges, with the stored effects and music. */
    fun bindSurfaceHolder(holder: SurfaceHolder, ranges: List<VideoRecordRange>) {
        // The music, object and pixelate editors write the session file; their results are read back.
        effectsViewModel.execute()
        publishObjectEffects()
        videoRanges = ranges
        itemIndex.setDurations(ranges)
        _progressDuration.value = ranges.sumOf { it.playToMs - it.playFromMs }.toInt()
        if (!videoPlayer.isSizeSupported(videoSize)) {
            _playbackErrorEvents.value = ConsumableValue(PlayerError.None)
            return
        }
        videoPlayer.setLooping(true)
        videoPlayer.setScaleMode(scaleMode)
        videoPlayer.setListener(playerListener)
        videoPlayer.setVolume(timelineEditor.getProgress())
        videoPlayer.setSurfaceHolder(holder)
        videoPlayer.setOverlays(ranges)
        bindEffectStacks()
        videoPlayer.setFilters(timelineEditor.getItems())
        timelineEditor.setItemsListener { items -> videoPlayer.setFilters(items) }
        loadThumbs(ranges)
    }

    /**
     * The preview draws the effect stacks as they are and gets each later change: the stacks have one listener, which
     * Pixelate and the object editor take while they are open over the editor.
     */
    fun bindEffectStacks() {
        videoPlayer.setTracks(timelineEditor.getState().allEffects)
        timelineEditor.setListener { stacks -> videoPlayer.setTracks(stacks.allEffects) }
    }

    private fun loadThumbs(ranges: List<VideoRecordRange>) {
        val handler = thumbCollectorCache.getThumbCollector(THUMBS_KEY, thumbsListener)
        thumbsHandler = handler
        handler.requestThumbs(
            ThumbRequestParams(
                ThumbRequestParams.ThumbsConfig(THUMB_SIZE, THUMB_SIZE, THUMBS_PER_SCREEN.toDouble(), 10000L),
                ranges.map {
                    ThumbRequestParams.ThumbVideoRequestParams(it.mediaId, it.sourceUri, it.playFromMs..it.playToMs, it.rotation)
                }
            )
        )
        handler.collectAll()
    }

    /** After a failed export the preview starts again with the stored effects. */
    fun rebindDefaultEffects(holder: SurfaceHolder, ranges: List<VideoRecordRange>) {
        bindSurfaceHolder(holder, ranges)
    }

    fun removeSurfaceHolder(holder: SurfaceHolder) {
        videoPlayer.clearSurface(holder)
    }

    fun onViewportChanged(size: Size) {
        boardSize = size
    }

    fun clearPreviewResources() {
        timelineEditor.setItemsListener { }
        timelineEditor.setListener { }
        videoPlayer.release()
        thumbsHandler?.release()
        thumbsHandler = null
        arEffectHandler.stopObserving()
    }

    private fun play(from: Int, state: PlaybackState = PlaybackState.PLAYING) {
        // At the end the playback starts over; elsewhere the player plays on from where it stands.
        if (from >= (progressDuration.value ?: 0)) videoPlayer.setRenderMode(0)
        videoPlayer.setPlayWhenReady(true)
        stateEvents.value = state
    }

    fun pausePlayback() {
        videoPlayer.pause()
        stateEvents.value = PlaybackState.PAUSED
    }

    fun pausePreview() = pausePlayback()

    /** Resumes playback after a board gesture paused it. */
    fun playAlongWithEffect() = play(currentProgress.value ?: 0)

    fun togglePlayback() {
        if (videoPlayer.isPlaying()) pausePlayback() else play(currentProgress.value ?: 0)
    }

    fun stopPlaybackIfPlaying() {
        if (videoPlayer.isPlaying()) pausePlayback()
    }

    fun pauseAndStop() {
        pausePlayback()
        editorPositionEvents.value = 0
    }

    /** The user drags the timeline: the preview follows the finger. */
    fun onProgressChanged(progress: Int) {
        if (videoPlayer.isPlaying()) videoPlayer.pause()
        stateEvents.value = PlaybackState.USER_TRACKING_TIMELINE
        videoPlayer.setRenderMode(progress)
        _currentProgress.value = progress
    }

    fun onEditorStarted(shouldResumePlayback: Boolean, isInitialViewState: Boolean) {
        // Back in the default state, the effects the other editors stored in the session are read
        // again onto the board.
        if (isInitialViewState) {
            effectsViewModel.execute()
            publishObjectEffects()
        }
        viewModelScope.launch {
            arEffectHandler.prepareData()
            // A restored or reopened session brings back its effects once, when the editor first starts.
            if (loaded.value != true) {
                setLoaded(true)
                restoreEffectsCoroutine()
            }
            refreshAppliedEffects()
            if (shouldResumePlayback) {
                // The preview (made anew with the editor's view) resumes where the editor stopped.
                videoPlayer.setRenderMode(editorPositionEvents.value ?: 0)
                play(editorPositionEvents.value ?: 0)
            }
        }
    }

    /** The text editor opens: the fonts it offers are loaded into musicEffectsEvents. */
    fun startObserving() {
        viewModelScope.launch { loadTextFonts() }
    }

    fun onEditorStopped() {
        editorPositionEvents.value = currentProgress.value ?: 0
        pausePlayback()
    }

    // ---- Timed (visual, time, mask) effects ----

    /** The effect panel that is open: 1000 colour, 1001 masks, 2001 visual, 2002 time. */
    private var currentEffectType: Int? = null

    /** Effects started in the open panel and not yet applied. */
    private val uncommittedEffects = mutableListOf<TimedEffect<*>>()

    private val histories = mutableMapOf<Int, Stack<ArrayList<TimelineEntryPosition>>>()

    private val _effectUuid = MutableLiveData<UUID?>(null)
    val effectUuid: LiveData<UUID?> = _effectUuid

    private val _effectsCollectionUpdates = MediatorLiveData<EffectsData>().apply {
        // The open masks panel follows the list: a download shows as it starts and ends.
        addSource(arEffectHandler.getEffects()) { if (currentEffectType == 1001) value = EffectsData(it, scrollToFirst = false) }
    }
    val effectsCollectionUpdates: LiveData<EffectsData> = _effectsCollectionUpdates

    private val _effectsHistory = MutableLiveData<Stack<ArrayList<TimelineEntryPosition>>>()
    val effectsHistory: LiveData<Stack<ArrayList<TimelineEntryPosition>>> = _effectsHistory

    private val _hasAppliedEffects = MutableLiveData(false)
    val hasAppliedEffects: LiveData<Boolean> = _hasAppliedEffects

    class AppliedEffects(
        val isColorApplied: Boolean,
        val isVisualApplied: Boolean,
        val isMaskApplied: Boolean,
        val isTimeApplied: Boolean,
        val isMusicApplied: Boolean,
        val isTextApplied: Boolean,
        val isStickerApplied: Boolean,
        val isInteractionApplied: Boolean,
        val isPixelateApplied: Boolean
    )

    private val _appliedEffects = MutableLiveData<AppliedEffects>()
    val appliedEffects: LiveData<AppliedEffects> = _appliedEffects

    internal fun refreshAppliedEffects() {
        val stacks = timelineEditor.getState()
        val visual = stacks.getVisualStack().map { it.drawable }
        val board = boardEffects.values
        _appliedEffects.postValue(
            AppliedEffects(
                isColorApplied = arEffectHandler.hasSelectionChanged(),
                isVisualApplied = visual.any { it.type == TYPE_VISUAL },
                isMaskApplied = visual.any { it is MaskDrawableEffect },
                isTimeApplied = stacks.getSpeedStack().isNotEmpty(),
                isMusicApplied = timelineEditor.getItems().isNotEmpty(),
                isTextApplied = board.any { it is ObjectEffect.TextEffect },
                isStickerApplied = board.any { it is ObjectEffect.StickerEffect },
                isInteractionApplied = board.any { it is ObjectEffect.InteractionEffect },
                isPixelateApplied = board.any { it is ObjectEffect.PixelateEffect }
            )
        )
    }

    private fun publishTimelineState() {
        _hasAppliedEffects.value = uncommittedEffects.isNotEmpty()
        refreshAppliedEffects()
    }

    /** An effect panel opens: its effects are listed and the preview stops where it is. */
    fun checkAndPlay(effectType: Int) {
        currentEffectType = effectType
        uncommittedEffects.clear()
        pausePlayback()
        val effects = when (effectType) {
            1001 -> arEffectHandler.getEffects().value.orEmpty()
            2001 -> visualEffectsAsync()
            2002 -> timeEffectsAsync()
            else -> null
        }
        effects?.let { _effectsCollectionUpdates.value = EffectsData(it, scrollToFirst = true) }
        _effectsHistory.value = histories.getOrPut(effectType) { timelineBars(effectType) }
        publishTimelineState()
    }

    /** The bars that a panel opens with: the effects of its list on the timeline (a restored session's), in their colours. */
    private fun timelineBars(effectType: Int): Stack<ArrayList<TimelineEntryPosition>> {
        val state = timelineEditor.getState()
        val total = totalDurationMs().toFloat()
        val bars = (if (effectType == 2002) state.getSpeedStack() else state.getVisualStack()).mapNotNullTo(ArrayList()) { effect ->
            barColor(effectType, effect.drawable)?.let { TimelineEntryPosition(effect.startTotal / total, effect.endTotal / total, it) }
        }
        return Stack<ArrayList<TimelineEntryPosition>>().apply { if (bars.isNotEmpty()) push(bars) }
    }

    /** The colour that the panel gives an effect of its list as it is held; null for one that it doesn't list. */
    private fun barColor(effectType: Int, drawable: Any): Int? = when (effectType) {
        1001 -> arEffectHandler.getEffects().value?.firstOrNull { it.effectUri == (drawable as? MaskDrawableEffect)?.uri }?.colorInt
        2001 -> editorEffects.visual.firstOrNull { it.clazz == drawable.javaClass }?.let { appContext.getColor(it.colorRes) }
        2002 -> editorEffects.time.firstOrNull { it.clazz == drawable.javaClass }?.let { appContext.getColor(it.colorRes) }
        else -> null
    }

    /** A network mask is downloaded when it is picked. */
    fun setCurrentEffect(effect: Effect2) {
        if (effect.isNetworkEffect()) {
            viewModelScope.launch { downloadEffectCoroutine(effect) }
        }
    }

    /** An effect starts only where there is video left after the position, one at a time. */
    fun canApplyEffect(): Boolean =
        effectUuid.value == null && (currentProgress.value ?: 0) < (progressDuration.value ?: 0)

    /** The effect starts at the position and runs with the playback until stopEffect. */
    fun startEffect(effect: EffectInfo2) {
        val position = currentProgress.value ?: 0
        val start = itemIndex.locate(position)
        val timed: TimedEffect<*> = when (effect) {
            is IntensityEffect -> SpeedEffect(effect, start, position)
            is Effect3 -> VisualEffect(effect, start, position)
            else -> return
        }
        timelineEditor.addTrack(timed)
        uncommittedEffects += timed
        _effectUuid.value = effect.uuid
        play(position, PlaybackState.PLAYING_ALONG_WITH_EFFECT)
    }

    /** The running effect ends at the position. */
    fun stopEffect() {
        val uuid = effectUuid.value ?: return
        val position = currentProgress.value ?: 0
        timelineEditor.getState().findByUuid(uuid)?.setEnd(itemIndex.locate(position), position)
        _effectUuid.value = null
        pausePlayback()
        publishTimelineState()
    }

    fun onEffectPlaybackError(effectId: UUID) {
        timelineEditor.removeTrack(effectId)
        uncommittedEffects.removeAll { it.uuid == effectId }
        _effectUuid.value = null
        publishTimelineState()
    }

    /**
     * The effects of the panel are kept: the timeline history and the session take them. The
     * colour (LUT) is no timed effect: the session keeps its title as colorOnVideo.
     */
    fun applyEffect(effectType: Int, history: Stack<ArrayList<TimelineEntryPosition>>) {
        histories[effectType] = history
        // A mask that takes a text (userTextAreas in its config) opens the text on mask once active.
        val textMask = uncommittedEffects.mapNotNull { it.drawable as? MaskDrawableEffect }
            .any { EffectConfigParser().getUserTextArea(it.uri) != null }
        if (textMask) viewModelScope.launch { maskActivationDelay(); _textOnMaskEvents.value = ConsumableValue(Unit) }
        uncommittedEffects.clear()
        effectsViewModel.updateTimedEffects(EditorEffectConverter.toDrawableInfos(timelineEditor.getState()))
        if (effectType == 1000 && arEffectHandler.hasSelectionChanged()) saveColor()
        publishTimelineState()
    }

    /** The effects started in the panel are dropped. */
    fun cancelLoad() {
        _effectUuid.value?.let { stopEffect() }
        uncommittedEffects.forEach { timelineEditor.removeTrack(it) }
        uncommittedEffects.clear()
        publishTimelineState()
    }

    /** The panel is closed. */
    fun resetEditor() {
        currentEffectType = null
        _effectUuid.value = null
        uncommittedEffects.clear()
        publishTimelineState()
    }

    fun removeTimeEffects() {
        timelineEditor.getState().getSpeedStack().toList().forEach { timelineEditor.removeTrack(it) }
        publishTimelineState()
    }

    fun removeVisualEffects() {
        timelineEditor.getState().getVisualStack().toList().forEach { timelineEditor.removeTrack(it) }
        publishTimelineState()
    }

    // ---- Colour (LUT) effects ----

    val colorEffects: LiveData<List<CheckableArEffect>>
        get() = arEffectHandler.getCheckableEffects()

    val emptyColorEffect: ArEffect
        get() = arEffectHandler.uncheckableEffect

    fun saveEffect(effect: CheckableArEffect) {
        arEffectHandler.selectEffect(effect)
        arEffectHandler.postCheckableEffects()
    }

    /** The colour effect replaces the one applied before. */
    fun applyColorEffect(effect: ArEffect) {
        viewModelScope.launch {
            removeColorEffect()
            putLutEffectCoroutine(effect)
        }
    }

    private fun removeColorEffect() {
        timelineEditor.getState().getVisualStack()
            .filter { it.drawable is UriEffect }
            .forEach { timelineEditor.removeTrack(it) }
    }

    fun resetVisualEffect() {
        removeColorEffect()
        saveColor()
        refreshAppliedEffects()
    }

    /** The session keeps the selected colour's title; the "none" entry's is the one that the restore applies no colour for. */
    private fun saveColor() {
        val session = SessionJsonSerializer.loadEditorEffects(draftManager.getCacheDirectory())
        val color = ColorItem(arEffectHandler.getSelectedEffect().name)
        SessionJsonSerializer.saveEditorEffects(draftManager.getCacheDirectory()) { session.copy(color = color) }
    }

    // ---- Export and closing ----

    /**
     * Hands the ranges and effects to the export and reports false: the host goes on to the cover
     * and the export (true makes it drop the session and close). With no room for the video,
     * nothing is handed on or reported. When drafts are saved and the save mode asks, the export
     * waits for the answer.
     */
    fun prepareExport(videoRangeList: VideoRangeList, saveDrafts: Boolean, onResult: (Boolean) -> Unit) {
        pausePlayback()
        val durationMs = videoRangeList.data.sumOf { it.playToMs - it.playFromMs }
        if (!editorStorage.hasEnoughSpace(durationMs)) {
            _exportCompletedEvents.value = ConsumableValue(Unit)
            return
        }
        val export = ApplyThenNotify(this, videoRangeList, onResult, false)
        _dialogEvents.value = ConsumableValue(
            if (saveDrafts && saveMode == SaveMode.ENABLED_ASK_TO_SAVE) {
                DialogEvent.ShowAlert(DraftAlertType.SAVE, export, FalseCallbackOne(onResult))
            } else {
                DialogEvent.RunAction(export)
            }
        )
    }

    /**
     * The export state: the ranges with the effects and music now on the timeline, and the texts,
     * stickers and interactions of the board drawn over the video on its visual stack.
     */
    fun replaceEffect(videoRangeList: VideoRangeList) {
        editorStateHolder.state = ExportTaskParams(
            videoRanges = videoRangeList,
            effects = timelineEditor.getState().copy().also { it.getVisualStack().addAll(boardDrawables()) },
            musicEffects = timelineEditor.getItems(),
            videoVolume = timelineEditor.getProgress(),
            coverFrameSize = videoSize,
            aspect = editorStorage.getAspectSettings()?.aspectRatio ?: aspectRatioProvider.provide()
        )
    }

    /** A text's or an interaction's bitmap or a sticker's GIF (its first frame) on the quad where the board places it, for its time. */
    private fun boardDrawables(): List<VisualEffect> = boardEffects.values.mapNotNull { effect ->
        val bitmap = when (effect) {
            is ObjectEffect.TextEffect -> effect.bitmap
            is ObjectEffect.InteractionEffect -> effect.bitmap
            is ObjectEffect.StickerEffect -> BitmapFactory.decodeFile(effect.uri.path)
            else -> null
        } ?: return@mapNotNull null
        val params = RenderParams().apply {
            effect.coordinatesParams.run { applyTransform(x, y, width, height, scale, rotation, Matrix()) }
        }
        // getEndTime gives the effect's duration.
        val start = effect.getStartTime().toInt()
        val end = (effect.getStartTime() + effect.getEndTime()).toInt()
        VisualEffect(EffectRegistry.createBitmapEffect(effect.uuid.uuid, bitmap, params), itemIndex.locate(start), start, itemIndex.locate(end), end)
    }

    /** The editor may be left only when no effect is running. */
    fun canCloseEditor(): Boolean = effectUuid.value == null

    fun hasSavedDraft(): Boolean = hasEffectsToSave() || draftRepository.observeCurrentDraft().value != null

    private companion object {
        const val TAG = "EditorViewModel"
        const val THUMBS_KEY = "editor"
        const val THUMB_SIZE = 96
        const val THUMBS_PER_SCREEN = 10
        /** The type that a visual effect's drawable reports (BaseVisualEffectDrawable.getType). */
        const val TYPE_VISUAL = 1
    }
}
