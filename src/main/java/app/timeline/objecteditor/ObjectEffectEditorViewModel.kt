/*
 * Edits the text, sticker and pixelate effects laid over a video timeline, on top of
 * TimelineBaseViewModel. prepare restores saved effects from the session JSON on a background
 * dispatcher, keeps that restored list as a snapshot in effects3, publishes it, and registers a
 * mask track with the timeline editor for each pixelate effect. New effects come from
 * addEffectFromSource and addEffectFromBitmap, which pick a track with findBusiestTrack and store
 * their media through sessionHelper; edits go through updateEffect, which rebuilds pixelate tracks
 * before replacing the effect. The effects3 snapshot drives getHasChanges, isNewEffect,
 * discardChanges and saveEffects. effectCount is the track count and grows or shrinks as lines are
 * added or trimmed. initEffectData must be assigned before prepare, because restoreEffects and
 * findBusiestTrack read it.
 */
package app.timeline.objecteditor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.ParcelUuid
import android.os.Vibrator
import android.util.Log
import android.util.Size
import android.view.SurfaceHolder
import androidx.core.net.toFile
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import app.editor.actionbuttons.TimelineBaseViewModel
import app.editor.actionbuttons.TimelineBaseViewModel.ExcessLines
import app.timeline.editor.actions.EditorActionKind
import app.timeline.editor.actions.TimelineEffectEditorActionButton
import app.editor.objecteditor.items.EffectActionsSource
import app.editor.objecteditor.items.ObjectEditorConfig
import app.editor.objecteditor.items.ObjectEffectStatus
import com.fenriro.sdk.core.AppDispatchers
import com.fenriro.sdk.core.ResolutionTable
import com.fenriro.sdk.core.SizeResolver
import com.fenriro.sdk.core.data.DurationFormat
import com.fenriro.sdk.core.effect.Effect3
import com.fenriro.sdk.core.effect.RenderParams
import com.fenriro.sdk.core.media.AspectRatioProvider
import com.fenriro.sdk.core.ui.ConsumableValue
import com.fenriro.sdk.core.alertdialog.AlertDialogPresenter
import com.fenriro.sdk.viewext.drawShapeMask
import com.fenriro.sdk.editor.model.ObjectEffectCoordinatesParams
import com.fenriro.sdk.editor.model.StickerEffectCreationParams
import com.fenriro.sdk.editor.model.ThumbCollectorCache
import com.fenriro.sdk.editor.model.TimelineEditor
import com.fenriro.sdk.editor.model.VisualEffectParams
import com.fenriro.sdk.editor.model.createObjectEffectCoordinatesParams
import com.fenriro.sdk.k.n.palette.TextOnVideoAppearanceParams
import com.fenriro.sdk.effect.registry.EffectRegistry
import com.fenriro.sdk.effects.callback.Task
import com.fenriro.sdk.effects.drawer.MaskRendererFactory
import com.fenriro.sdk.effect.index.ItemIndex
import com.fenriro.sdk.effect.index.applyTransform
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.effects.timeline.VisualEffect
import com.fenriro.sdk.player.ScaleMode
import com.fenriro.sdk.player.VideoPlayer
import com.fenriro.sdk.ve.thumbs.ThumbCollector.ResultVideoThumbsMeta
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorEffectConverter
import com.fenriro.sdk.veui.data.EditorError
import com.fenriro.sdk.veui.data.EditorStorage
import com.fenriro.sdk.veui.data.ObjectsRepository
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect.PixelateEffect.ShapeType
import com.fenriro.sdk.veui.domain.effects.TimelineEffect
import java.io.File
import java.util.UUID
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * actionsProvider, objectEditorConfig, stickerLoader and confirmationDialogProvider are kept as
 * properties here; most other dependencies are handed straight to TimelineBaseViewModel.
 */
class ObjectEffectEditorViewModel(
    context: Context,
    videoPlayer: VideoPlayer,
    maskRenderFactory: MaskRendererFactory,
    effectsRepository: TimelineEditor,
    mediaSizeResolver: SizeResolver,
    vibrator: Vibrator,
    timelineDurationFormatter: DurationFormat,
    sessionHelper: EditorStorage,
    mediaResolutionProvider: ResolutionTable,
    playerScaleType: ScaleMode,
    aspectRatioProvider: AspectRatioProvider,
    editorConfig: EditorConfig,
    private val actionsProvider: EffectActionsSource,
    val objectEditorConfig: ObjectEditorConfig,
    private val stickerLoader: ObjectsRepository,
    val confirmationDialogProvider: AlertDialogPresenter,
    thumbCollectorsCache: ThumbCollectorCache
) : TimelineBaseViewModel<ObjectEffect>(
    context,
    videoPlayer,
    maskRenderFactory,
    effectsRepository,
    sessionHelper,
    mediaSizeResolver,
    vibrator,
    timelineDurationFormatter,
    mediaResolutionProvider,
    playerScaleType,
    aspectRatioProvider,
    thumbCollectorsCache
) {
    /**
     * Snapshot of the effects as restored from the session, assigned only in restoreEffects;
     * getHasChanges compares against it by identity, while isNewEffect, discardChanges and
     * saveEffects use it by equality.
     */
    private var effects3: List<ObjectEffect> = emptyList()
    /**
     * Receives ObjectEffectStatus.Default from restoreEffects when there is no effect to open and
     * no restored effect of the requested kind.
     */
    private val stateData = MutableLiveData<ConsumableValue<ObjectEffectStatus>>()
    val stateLiveData: LiveData<ConsumableValue<ObjectEffectStatus>>
        get() = stateData
    /**
     * One matrix reused by every applyPixelateEffect call as the scratch target of applyTransform.
     */
    private val matrix = Matrix()
    /**
     * Backs trackCount; it starts at initialTimelineCount, is raised by restoreEffects,
     * findBusiestTrack and shiftEffectsByOne, and is lowered by computeExcessLines.
     */
    private var effectCount: Int = objectEditorConfig.initialTimelineCount
    /**
     * Filled with the video ranges in prepare; locate uses it to turn timeline milliseconds into
     * positions.
     */
    private val durationHelper = ItemIndex()
    private val tag = TAG
    private fun filterPixelateEffects() = effects.filterIsInstance<ObjectEffect.PixelateEffect>()
    /**
     * lateinit, so reading it before assignment throws; restoreEffects, applyEffect and
     * findBusiestTrack all read its type.
     */
    lateinit var initEffectData: ObjectEffectData

    /**
     * Ignores the size it is given.
     */
    fun setSize(size: Size) = Unit

    /**
     * The base setup runs first, then the ranges are stored so locate can work, and only then does
     * the restore start; because it is launched, the effect list stays empty until restoreEffects
     * finishes.
     */
    override fun prepare(surfaceHolder: SurfaceHolder, videoRanges: List<VideoRecordRange>) {
        super.prepare(surfaceHolder, videoRanges)
        durationHelper.setDurations(videoRanges)
        viewModelScope.launch {
            restoreEffects()
        }
    }

    /**
     * The default length is capped by the video length: with duration 3000 and
     * effectDefaultDuration 5000 it returns 3000, and with a duration of 0 it returns 5000.
     */
    private fun defaultDuration(): Long {
        val duration = duration
        return if (duration != 0L) min(duration, objectEditorConfig.effectDefaultDuration) else objectEditorConfig.effectDefaultDuration
    }

    /**
     * The sticker starts at the current playback position, or at 0 when none is known.
     */
    fun addEffectFromSource(params: StickerEffectCreationParams) {
        val startTime = position.value?.toLong() ?: 0L
        val trackIndex = findBusiestTrack(effects, startTime, defaultDuration())
        val coordinates = createObjectEffectCoordinatesParams(
            width = params.width,
            height = params.height,
            videoSize = videoSize
        )
        val uuid = ParcelUuid(UUID.randomUUID())
        // The sticker bytes are stored under the new uuid's string; when saveByteBuffer gives
        // null, nothing is added.
        val uri = uuid.run {
            sessionHelper.saveByteBuffer(toString(), params.stickerBuffer)
        } ?: return
        // The sticker starts as low resolution; loadHiResGif sets isHiRes once the import
        // succeeds.
        val sticker = ObjectEffect.StickerEffect(
            uuid,
            startTime,
            defaultDuration(),
            trackIndex,
            coordinates,
            uri = uri,
            isHiRes = false,
            title = params.title,
            hiResUrl = params.hiResUrl
        )
        // The effect must be in the list before loadHiResGif, since updateEffectByUuid looks it up
        // by uuid.
        addEffect(sticker)
        loadHiResGif(uuid, uri, params.hiResUrl)
    }

    /**
     * The import runs on Dispatchers.Default and only EditorError is caught and logged; on success
     * the update switches to Main because it publishes to LiveData.
     */
    fun loadHiResGif(effectUuid: ParcelUuid, sourceUri: Uri, url: String) {
        viewModelScope.launch(Dispatchers.Default) {
            try {
                val file = sourceUri.toFile()
                stickerLoader.importFile(file, url)
                withContext(Dispatchers.Main) {
                    updateEffectByUuid(effectUuid)
                }
            } catch (ee: EditorError) {
                Log.w(TAG, ee)
            }
        }
    }

    /**
     * Does nothing if the uuid is no longer in the list or belongs to a different kind of effect.
     */
    private fun updateEffectByUuid(uuid: ParcelUuid) {
        val effect = findEffectByUuid(uuid)
        if (effect is ObjectEffect.StickerEffect) {
            updateEffect(effect.copy(isHiRes = true))
        }
    }

    /**
     * Stores the bitmap before replacing the effect; discardChanges relies on this to put back old
     * text bitmaps.
     */
    fun updateBitmapEffect(effect: ObjectEffect.TextEffect) {
        sessionHelper.saveBitmapForUuid(effect.uuid, effect.bitmap, true)
        updateEffect(effect)
    }

    /**
     * The effect is selected when all object kinds share one timeline or its class matches the
     * requested kind; among pixelate effects, only the one with the same uuid is marked selected
     * and passed to setSelectedEffect.
     */
    override fun applyEffect(effect: ObjectEffect) {
        if (objectEditorConfig.showObjectEffectsTogether || initEffectData.type == effect.javaClass) {
            setSelectedEffect(effect)
        }
        val pixelateEffects = effects.filterIsInstance<ObjectEffect.PixelateEffect>().map {
            with(it) {
                if (uuid == effect.uuid) {
                    selected = true

                    if (it.selected) {
                        setSelectedEffect(it)
                    }
                } else selected = false

                this
            }
        }

        // selected is set on the existing instances, since the mapped value is the same object.
        // Rebuilding the list publishes the new flags and moves every pixelate effect to the end,
        // keeping their order.
        setEffectListInternal(
            effects = effects
                .minus(pixelateEffects.toSet()).plus(pixelateEffects)
        )
    }

    /**
     * Each copy gets a fresh creation timestamp; for pixelate effects the mask is redrawn from the
     * new coordinates before updateEffect rebuilds the track, and unknown kinds are ignored.
     */
    fun updateEffectCoordinates(
        effect: ObjectEffect,
        coordinatesParams: ObjectEffectCoordinatesParams
    ) {
        val updatedEffect = when (effect) {
            is ObjectEffect.TextEffect -> effect.copy(
                coordinatesParams = coordinatesParams,
                creationTimestampMs = System.currentTimeMillis()
            )
            is ObjectEffect.StickerEffect -> effect.copy(
                coordinatesParams = coordinatesParams,
                creationTimestampMs = System.currentTimeMillis()
            )
            is ObjectEffect.PixelateEffect -> effect.copy(
                coordinatesParams = coordinatesParams,
                creationTimestampMs = System.currentTimeMillis()
            ).also(::redrawMask)
            else -> return
        }
        updateEffect(updatedEffect)
    }

    /**
     * Recomputes on every list change; when showObjectEffectsTogether is set, every effect passes
     * the filter.
     */
    fun getEffectsByTypeLive(effectType: Class<out ObjectEffect>): LiveData<List<ObjectEffect>> =
        Transformations.map(effectsLiveData) { sourceList -> sourceList.filterByType(effectType) }

    /**
     * Converts the effects to models and writes them as JSON into the session cache directory on
     * the IO dispatcher.
     */
    private suspend fun serializeEffects(list: List<ObjectEffect>) {
        withContext(AppDispatchers.getIoDispatcher()) {
            val sessionDir = sessionHelper.getCacheDirectory()
            val models = EditorEffectConverter.toObjectEffectModels(list, sessionHelper)
            SessionJsonSerializer.saveObjectEffects(sessionDir, models)
        }
    }

    /**
     * Runs on Dispatchers.Default and switches to Main only to publish results.
     */
    private suspend fun restoreEffects() {
        withContext(Dispatchers.Default) {
            val sessionDir: File = sessionHelper.getCacheDirectory()
            val restoredEffects: MutableList<ObjectEffect> = ArrayList()

            val restoredSources = SessionJsonSerializer.loadAllObjectEffects(sessionDir)

            // Text effects reload their bitmap from its uri, stickers are rebuilt as stored, and
            // pixelate effects need a recognised shape.
            for (source in restoredSources) {
                if (source is VisualEffectParams.TextEffectParams) {
                    restoredEffects.add(
                        ObjectEffect.TextEffect(
                            source.uuid,
                            source.startOnTimelineMs,
                            source.effectDurationMs,
                            source.timelineIndex,
                            source.coordinatesParams,
                            source.creationTimestampMs,
                            source.appearanceParams,
                            sessionHelper.loadBitmap(source.bitmapUri)
                        )
                    )
                } else if (source is VisualEffectParams.StickerEffectParams) {
                    restoredEffects.add(
                        ObjectEffect.StickerEffect(
                            source.uuid,
                            source.startOnTimelineMs,
                            source.effectDurationMs,
                            source.timelineIndex,
                            source.coordinatesParams,
                            source.creationTimestampMs,
                            source.uri,
                            source.isHiRes,
                            source.title,
                            source.hiResUrl
                        )
                    )
                } else if (source is VisualEffectParams.PixelateEffectParams) {
                    // A type that is neither square nor circle gives null, and that pixelate
                    // effect is dropped.
                    val shapeType: ShapeType? = when {
                        ShapeType.isSquare(source.type) -> ShapeType.Square
                        ShapeType.isCircle(source.type) -> ShapeType.Circle
                        else -> null
                    }
                    if (shapeType != null) {
                        // The mask is sized from videoSize, so the video size must already be
                        // known when restoring.
                        val maskBitmap = createMaskBitmap(
                            source.coordinatesParams, shapeType
                        )
                        // Restored pixelate effects always start unselected.
                        restoredEffects.add(
                            ObjectEffect.PixelateEffect(
                                source.uuid,
                                source.startOnTimelineMs,
                                source.effectDurationMs,
                                source.timelineIndex,
                                source.coordinatesParams,
                                source.creationTimestampMs,
                                false,
                                source.title,
                                source.titleIndex,
                                shapeType,
                                maskBitmap,
                                source.squareSize
                            )
                        )
                    }
                }
            }
            // The track count is derived from the highest layer of the requested kind: with
            // initialTimelineCount 3 and a top layer index of 4 it becomes 5; with no matching
            // effect the index is -1 and the count stays 3.
            val effect: ObjectEffect? = restoredEffects.filterByType(initEffectData.type).maxByOrNull { it.getLayerIndex() }
            val maxEffectIndex = effect?.getLayerIndex() ?: -1
            effectCount = max(objectEditorConfig.initialTimelineCount, maxEffectIndex + 1)

            withContext(Dispatchers.Main) {
                // With a uuid, that effect is selected once data is ready; without one, Default is
                // posted unless a sticker or text effect of the requested kind was restored, and
                // any other type always posts Default.
                initEffectData.uuid?.run(::observeEffectsReady) ?: run {
                    val isNewEffectCreated = when (initEffectData.type) {
                        ObjectEffect.StickerEffect::class.java -> restoredEffects.any { it is ObjectEffect.StickerEffect }
                        ObjectEffect.TextEffect::class.java -> restoredEffects.any { it is ObjectEffect.TextEffect }
                        else -> false
                    }

                    if (!isNewEffectCreated) {
                        stateData.value = ConsumableValue(ObjectEffectStatus.Default)
                    }
                }

                // The snapshot is a separate copy, taken before publishing, so later list changes
                // leave it intact.
                effects3 = restoredEffects.toList()
                setEffectListInternal(restoredEffects)

                // Stickers saved before their high-resolution import finished have the import
                // started again.
                restoredEffects.filterIsInstance<ObjectEffect.StickerEffect>().forEach { sticker ->
                    if (!sticker.isHiRes) {
                        loadHiResGif(sticker.uuid, sticker.uri, sticker.hiResUrl)
                    }
                }

                // Restored pixelate effects are not drawn until their mask tracks are registered
                // here.
                restoredEffects.filterIsInstance<ObjectEffect.PixelateEffect>().forEach(::applyPixelateEffect)
            }
        }
    }

    /**
     * Creates an ALPHA_8 bitmap the size of the video and draws the shape mask for the given
     * coordinates into it.
     */
    private fun createMaskBitmap(
        coordinates: ObjectEffectCoordinatesParams,
        type: ShapeType
    ) = Bitmap.createBitmap(
        videoSize.width, videoSize.height, Bitmap.Config.ALPHA_8
    ).apply {
        drawShapeMask(coordinates, type)
    }

    private fun applyPixelateEffect(
        pixelateEffect: ObjectEffect.PixelateEffect
    ) {
        // Position, size, scale and rotation go through applyTransform, using the shared matrix,
        // into the render parameters.
        val renderParams = RenderParams().apply {
            pixelateEffect.coordinatesParams.run {
                applyTransform(
                    x,
                    y,
                    width,
                    height,
                    scale,
                    rotation,
                    matrix
                )
            }
        }
        // Any earlier track under this uuid is removed first, so one uuid never has two mask
        // tracks.
        effectsRepository.removeTrack(pixelateEffect.uuid.uuid)
        effectsRepository.addTrack(
            EffectRegistry.createIndexedBitmapEffect(
                pixelateEffect.uuid.uuid,
                pixelateEffect.maskBitmap,
                renderParams,
                pixelateEffect.squareSize
            ).locate(pixelateEffect.getStartTime().toInt(), pixelateEffect.getEndTime().toInt())
        )
    }

    // Places the effect on the timeline from startMs for durationMs
    private fun Effect3.locate(startMs: Int, durationMs: Int): VisualEffect {
        // Both the start and the end are mapped through durationHelper; for example, startMs 1000
        // and durationMs 2000 give endMs 3000.
        val startPosition = durationHelper.locate(startMs)
        val endMs = startMs + durationMs
        val endPosition = durationHelper.locate(endMs)
        return VisualEffect(this, startPosition, startMs, endPosition, endMs)
    }

    private fun removePixelateEffect(pixelateEffect: ObjectEffect.PixelateEffect) {
        // If no track has this uuid, nothing happens.
        effectsRepository.getTrackById(pixelateEffect.uuid.uuid)?.let {
            // Tracks whose drawable is not a Task are left in place. execute() runs before the
            // track is removed.
            if (it.drawable !is Task) return

            (it.drawable as Task).execute()
            effectsRepository.removeTrack(it)
        }
    }

    /**
     * Offers Redo when too little time remains after the playhead: with duration 10000, position
     * 9500 and a minimum of 1000, the remaining 500 is too short; a null position counts as 0.
     */
    override val currentEffect: EditorActionKind?
        get() {
            val remainingTime = duration - (position.value ?: 0)
            return if (remainingTime < objectEditorConfig.effectMinDurationMs) EditorActionKind.Redo else null
        }

    /**
     * Builds a mediator over the effects and the thumbnail metadata and attaches a one-shot
     * observer with observeForever, so no lifecycle owner removes it; removal depends on onChanged
     * running.
     */
    private fun observeEffectsReady(uuid: ParcelUuid) {
        object : MediatorLiveData<ConsumableValue<Unit>>() {
            /**
             * Latest thumbnail metadata; the mediator waits while it is null.
             */
            private var thumbsMeta: ResultVideoThumbsMeta? = null
            private var currentEffects: List<ObjectEffect> = emptyList()

            init {
                addSource(effectsLiveData) { effects ->
                    currentEffects = effects
                    notifyIfReady()
                }
                addSource(distinctThumbMeta) {
                    thumbsMeta = it
                    notifyIfReady()
                }
            }

            // Emits once both the effects and the thumbnails are available
            private fun notifyIfReady() {
                if (currentEffects.isNotEmpty() && thumbsMeta != null) {
                    // This can fire on every later change too; EffectSelectionObserver detaches
                    // after the first.
                    value = ConsumableValue(Unit)
                }
            }
        }.run {
            observeForever(EffectSelectionObserver(this, this@ObjectEffectEditorViewModel, uuid))
        }
    }

    /**
     * A one-shot observer that selects the effect with the given uuid and seeks the player to its
     * start.
     */
    class EffectSelectionObserver(
        private val data: LiveData<ConsumableValue<Unit>>,
        private val viewModel: ObjectEffectEditorViewModel,
        private val uuid: ParcelUuid
    ) : Observer<ConsumableValue<Unit>> {
        override fun onChanged(value: ConsumableValue<Unit>) {
            // It detaches before acting, so later emissions cannot select the effect again.
            data.removeObserver(this)
            // If the uuid is not in the list, the observer is still removed and nothing is
            // selected.
            viewModel.effects.find { it.uuid == uuid }?.let { effect ->
                viewModel.selectEffect(effect)
                viewModel.setVideoPosition(effect.getStartTime().toInt(), true, false)
            }
        }
    }

    /**
     * Redraws in place into the bitmap the effect already holds, with no new allocation.
     */
    private fun redrawMask(effect: ObjectEffect.PixelateEffect) {
        effect.maskBitmap.drawShapeMask(effect.coordinatesParams, effect.type)
    }

    /**
     * Appends the effect to the end of the list and selects it.
     */
    private fun addEffect(effect: ObjectEffect) {
        setEffectListInternal(effects.plus(effect))
        selectEffect(effect)
    }

    /**
     * Clears every pixelate flag and republishes with the pixelate effects moved to the end, as
     * applyEffect does.
     */
    override fun clearSelection() {
        super.clearSelection()
        filterPixelateEffects().run {
            forEach { it.selected = false }
            setEffectListInternal(effects.minus(this).plus(this))
        }
    }

    fun getHasChanges(): Boolean {
        val actual: List<ObjectEffect> = effects
        val expected: List<ObjectEffect> = effects3
        // Comparison is by reference, position by position, so any effect replaced through copy
        // counts as a change even when its values are equal; a different size counts as a change
        // at once.
        return actual.size != expected.size || actual.zip(expected).any { (actEffect, expEffect) -> actEffect !== expEffect }
    }

    /**
     * runBlocking blocks the caller; effects missing from the snapshot are removed, then each
     * snapshot instance is written back, and text effects also get their bitmaps saved again.
     */
    fun discardChanges() {
        runBlocking {
            // remove all new effects
            (effects - effects3.toSet()).forEach { removeEffect(it) }
            // and restore all old ones (update bitmap/params)
            effects3.forEach {
                if (it is ObjectEffect.TextEffect) updateBitmapEffect(it)
                else updateEffect(it)
            }
        }
    }

    fun getMaxEffects(): Int = objectEditorConfig.maxVisibleTimelineCount

    fun getMinEffectDuration(): Long = objectEditorConfig.effectMinDurationMs

    fun onTimelineAction() {
        vibrate(objectEditorConfig.objectEditorVibrateActionDurationMs)
    }

    /**
     * Snapshot effects no longer in the list are removed by equality, then the current list is
     * written; runBlocking keeps the caller waiting until the file is saved.
     */
    fun saveEffects() {
        runBlocking {
            val list = effects3.minus(effects.toSet())
            list.forEach { removeEffect(it) }
            serializeEffects(effects)
        }
    }

    /**
     * Text effects follow the same placement as stickers: the current position, the default length
     * and a track from findBusiestTrack.
     */
    fun addEffectFromBitmap(bitmap: Bitmap, appearanceParams: TextOnVideoAppearanceParams, scale: Float) {
        val startTime = position.value?.toLong() ?: 0L
        val line = findBusiestTrack(effects, startTime, defaultDuration())
        val size = videoSize
        val effect = ObjectEffect.TextEffect(
            ParcelUuid(UUID.randomUUID()),
            startTime,
            defaultDuration(),
            line,
            createObjectEffectCoordinatesParams(
                width = bitmap.width,
                height = bitmap.height,
                videoSize = size,
                scale = scale
            ),
            appearanceParams = appearanceParams,
            bitmap = bitmap
        )
        addEffect(effect)
        // The bitmap is saved under the uuid after the effect is added.
        sessionHelper.saveBitmapForUuid(effect.uuid, effect.bitmap, true)
    }

    /**
     * Pixelate effects first lose their UndoableDrawable track in timelineEditor, so no stale mask
     * track stays registered under the same uuid; a new one is put at the effect's place and span.
     */
    fun updateEffect(effect: ObjectEffect): Boolean {
        if (effect is ObjectEffect.PixelateEffect) {
            removePixelateEffect(effect)
            applyPixelateEffect(effect)
        }

        // The result is whatever replaceEffect in the base class returns.
        return super.replaceEffect(effect)
    }

    /**
     * Only effects of the requested kind are considered, unless all kinds share one timeline.
     */
    override fun findBusiestTrack(currentEffects: List<ObjectEffect>, startTime: Long, duration: Long): Int {
        val trackIndex = super.findBusiestTrack(
            currentEffects.filterByType(initEffectData.type),
            startTime,
            duration
        )
        // Null means no existing track fits, so a new track is appended: with effectCount 3, it
        // becomes 4 and index 3 is returned.
        return if (trackIndex == null) {
            // add track
            effectCount++
            trackCount - 1
        } else {
            trackIndex
        }
    }

    override fun computeExcessLines(effects: List<ObjectEffect>, atTop: Boolean): ExcessLines {
        // Lines are trimmed only when there are more than initialTimelineCount.
        val excessLines = if (trackCount > objectEditorConfig.initialTimelineCount) {
            val layerIndexes = ArrayList<Int>(effects.size)
            for (effect in effects) {
                layerIndexes.add(effect.getLayerIndex())
            }
            // empty lines before the first used one and after the last used one
            val minIndex = layerIndexes.minOrNull()
            // Example with trackCount 5 and layers {1, 2}: without atTop, leading is 1 and
            // trailing is 5 - 3 = 2; with atTop, leading is 0. With no effects, leading is 0 and
            // trailing is trackCount - initialTimelineCount.
            val leadingLines = if (atTop) (minIndex ?: 0) - 1 else minIndex ?: 0
            val maxIndex = layerIndexes.maxOrNull() ?: (objectEditorConfig.initialTimelineCount - 1)
            ExcessLines(max(leadingLines, 0), trackCount - (maxIndex + 1))
        } else {
            ExcessLines(0, 0)
        }
        // The track count drops by the number of lines reported, keeping trackCount in step with
        // the trimmed layout.
        effectCount -= excessLines.total
        return excessLines
    }

    /**
     * Moves each effect up by intersectingLines, so index 3 with 2 lines becomes 1; pixelate and
     * other unlisted kinds are left out of the result.
     */
    override fun adjustEffects(intersectingLines: Int, effects: List<ObjectEffect>): List<ObjectEffect> {
        return effects.mapNotNull { effect ->
            val updatedIndex = effect.getLayerIndex() - intersectingLines
            when (effect) {
                is ObjectEffect.TextEffect -> effect.copy(timelineIndex = updatedIndex)
                is ObjectEffect.StickerEffect -> effect.copy(timelineIndex = updatedIndex)
                is ObjectEffect.InteractionEffect -> effect.copy(timelineIndex = updatedIndex)
                else -> null
            }
        }
    }

    fun shiftEffectsByOne(atTop: Boolean) {
        // The count grows on every call, but effects are re-indexed only when atTop is set.
        effectCount++
        if (atTop) {
            val list: MutableList<ObjectEffect> = ArrayList()
            for (effect in effects) {
                val updatedTimelineIndex = effect.getLayerIndex() + 1
                when (effect) {
                    is ObjectEffect.TextEffect -> effect.copy(timelineIndex = updatedTimelineIndex)
                    is ObjectEffect.StickerEffect -> effect.copy(timelineIndex = updatedTimelineIndex)
                    is ObjectEffect.InteractionEffect -> effect.copy(timelineIndex = updatedTimelineIndex)
                    else -> effect
                }.let(list::add)
            }
            // Text, sticker and interaction effects move down one line; other effects stay as they are.
            setEffectListInternal(list, true)
        }
    }

    /**
     * Only effects absent from the restored snapshot can be deleted.
     */
    override fun isDeletable(effect: ObjectEffect) = isNewEffect(effect)

    /**
     * The base class gets the TAG constant as its collector key.
     */
    override fun getCollectorKey(): String = tag

    override val trackCount: Int get() = effectCount

    /**
     * Uses List membership, which compares with equals, so a copy equal to a snapshot effect does
     * not count as new.
     */
    fun isNewEffect(effect: ObjectEffect) = effect !in effects3

    /**
     * uuid names an effect to select after restore, or is null when there is none; type is the
     * effect class this editor works with.
     */
    data class ObjectEffectData(val uuid: ParcelUuid?, val type: Class<out ObjectEffect>)

    fun getEffectItemsByType(effectType: Class<out ObjectEffect>): List<TimelineEffectEditorActionButton> =
        actionsProvider.getActions(effectType).map {
            TimelineEffectEditorActionButton(it, true)
        }

    /**
     * Matches the exact runtime class with ==, so subclasses of effectType are excluded.
     */
    private fun List<ObjectEffect>.filterByType(effectType: Class<out ObjectEffect>): List<ObjectEffect> {
        return if (objectEditorConfig.showObjectEffectsTogether) {
            this
        } else this.filter { it.javaClass == effectType }
    }

    companion object {
        private const val TAG = "EffectEditorViewModel"
    }
}
