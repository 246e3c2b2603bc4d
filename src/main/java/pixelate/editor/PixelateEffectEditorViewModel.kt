/*
 * Keeps the list of on-video effects for a pixelate editor screen and mirrors each pixelate entry
 * as a track in the timeline editor. prepare() loads the video ranges, then restores saved effects
 * from the session cache on an IO dispatcher and publishes them on the main dispatcher. That
 * restored list becomes the baseline that hasChanges, discardChanges, isDeletable and saveEffects
 * compare against. New effects get a shape mask and a track when added, and commitEffect refreshes
 * the track whenever an effect is replaced. The effectCount field is the number of timeline lines;
 * it grows when no existing line has room and shrinks when computeExcessLines trims empty lines.
 */
package pixelate.editor

import android.content.Context
import android.graphics.Matrix
import android.os.ParcelUuid
import android.os.Vibrator
import android.util.Size
import android.view.SurfaceHolder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.editor.timeline.R
import app.editor.actionbuttons.TimelineBaseViewModel
import app.timeline.editor.actions.EditorActionKind
import app.timeline.editor.actions.TimelineEffectEditorActionButton
import app.editor.objecteditor.items.ObjectEditorConfig
import app.editor.timeline.pixelate.actions.EditorActionsProvider
import com.editor.android.sdk.ve.timeline.pixelate.actions.PixelateActionsProvider
import com.fenriro.sdk.core.AppDispatchers
import com.fenriro.sdk.core.ResolutionTable
import com.fenriro.sdk.core.SizeResolver
import com.fenriro.sdk.core.data.DurationFormat
import com.fenriro.sdk.core.effect.Effect3
import com.fenriro.sdk.core.effect.RenderParams
import com.fenriro.sdk.core.media.AspectRatioProvider
import com.fenriro.sdk.core.ui.ConsumableValue
import com.fenriro.sdk.core.alertdialog.AlertDialogPresenter
import com.fenriro.sdk.viewext.createShapeMask
import com.fenriro.sdk.viewext.drawShapeMask
import com.fenriro.sdk.editor.model.ObjectEffectCoordinatesParams
import com.fenriro.sdk.editor.model.VisualEffectParams.PixelateEffectParams
import com.fenriro.sdk.editor.model.VisualEffectParams.StickerEffectParams
import com.fenriro.sdk.editor.model.VisualEffectParams.TextEffectParams
import com.fenriro.sdk.editor.model.ThumbCollectorCache
import com.fenriro.sdk.editor.model.TimelineEditor
import com.fenriro.sdk.editor.model.createObjectEffectCoordinatesParams
import com.fenriro.sdk.effect.registry.EffectRegistry
import com.fenriro.sdk.effects.callback.Task
import com.fenriro.sdk.effects.drawer.MaskRendererFactory
import com.fenriro.sdk.effect.index.ItemIndex
import com.fenriro.sdk.effect.index.applyTransform
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.effects.timeline.VisualEffect
import com.fenriro.sdk.player.ScaleMode
import com.fenriro.sdk.player.VideoPlayer
import com.fenriro.sdk.veui.data.EditorEffectConverter
import com.fenriro.sdk.veui.data.EditorStorage
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect.PixelateEffect.ShapeType
import java.util.UUID
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class PixelateEffectEditorViewModel(
    private val context: Context,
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
    private val config: ObjectEditorConfig,
    private val confirmationDialogProvider: AlertDialogPresenter,
    private val actionsProvider: EditorActionsProvider = PixelateActionsProvider(),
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
     * The UUID to reselect after a restore; it is set through setUuid and read only in
     * restoreEffects.
     */
    private var lastUuid: ParcelUuid? = null
    /**
     * Holds a one-shot request for the screen to show a confirmation dialog; requestConfirmation
     * writes ConsumableValue(true).
     */
    private val _confirmationState: MutableLiveData<ConsumableValue<Boolean>> = MutableLiveData()
    /**
     * The number of timeline lines, exposed as trackCount; it starts at
     * config.initialTimelineCount.
     */
    private var effectCount = config.initialTimelineCount
    /**
     * Maps a millisecond position to a timeline index. It is only usable after prepare() has given
     * it the video ranges.
     */
    private val durationHelper = ItemIndex()
    /**
     * The baseline list set by restoreEffects. It holds the same instances that were published to
     * the list, so reference comparisons in hasChanges stay false until an entry is replaced.
     */
    private var originalEffects: List<ObjectEffect> = emptyList()
    /**
     * A scratch matrix reused by every applyTransform call here, so that each call does not
     * allocate its own.
     */
    private val matrix = Matrix()

    /**
     * Recomputed from the full effect list on every read, so two reads can return different lists
     * if the list changes in between.
     */
    private val pixelateEffects: List<ObjectEffect.PixelateEffect>
        get() = effects.filterIsInstance<ObjectEffect.PixelateEffect>()


    val confirmationState: LiveData<ConsumableValue<Boolean>>
        get() = _confirmationState

    fun getConfirmationDialogProvider(): AlertDialogPresenter = confirmationDialogProvider

    fun getMinEffectCount(): Int = config.maxVisibleTimelineCount

    fun getMaxDurationMs(): Long = config.effectMinDurationMs

    fun getConfig(): ObjectEditorConfig = config

    /**
     * Reads effectCount live, so findBusiestTrack and computeExcessLines see their own changes to
     * it right away.
     */
    override val trackCount: Int get() = effectCount

    override fun prepare(
        surfaceHolder: SurfaceHolder,
        videoRanges: List<VideoRecordRange>
    ) {
        super.prepare(surfaceHolder, videoRanges)
        // The durations must be set before restoreEffects runs, since applying a restored pixelate
        // effect calls locate() on durationHelper.
        durationHelper.setDurations(videoRanges)

        viewModelScope.launch {
            restoreEffects()
        }
    }

    /**
     * Uses the constant tag below as the collector key.
     */
    override fun getCollectorKey(): String = tag

    fun requestConfirmation() {
        _confirmationState.value = ConsumableValue(true)
    }

    fun onTimelineAction() {
        vibrate(config.objectEditorVibrateActionDurationMs)
    }

    private val tag = "PixelateEditorViewModel"

    private fun getEffectDurationLimit(): Long {
        return when {
            // A duration of 0 falls back to the default. Otherwise the shorter value wins: a
            // duration of 2000 with a default of 3000 gives 2000.
            duration != 0L -> min(
                duration,
                config.effectDefaultDuration
            )

            else -> config.effectDefaultDuration
        }
    }

    /**
     * Turns a start and a length into the track's start and end points and looks up the timeline
     * index of each. For example, a start of 1000 and a duration of 3000 give an end of 4000, and
     * each point is passed to locate().
     */
    private fun createTimeRangeEffect(effect: Effect3, startMs: Int, duration: Int): VisualEffect {
        val timelineStartIndex = durationHelper.locate(startMs)
        val endTime = startMs + duration
        val timelineEndIndex = durationHelper.locate(endTime)
        return VisualEffect(effect, timelineStartIndex, startMs, timelineEndIndex, endTime)
    }

    /**
     * Redraws the shape into the effect's existing mask bitmap in place, using its current
     * coordinates and shape type; no new bitmap is allocated.
     */
    private fun refreshEffectBitmap(effect: ObjectEffect.PixelateEffect) {
        effect.maskBitmap.drawShapeMask(
            effect.coordinatesParams,
            effect.type
        )
    }

    /**
     * Builds a new pixelate effect at the playhead, or at 0 if the position is unknown. It is
     * square, sized from a dimension resource, and selected.
     */
    private fun createPixelateEffect(type: ObjectEffect.PixelateEffect.ShapeType): ObjectEffect.PixelateEffect {
        val startTime = position.value?.toLong() ?: 0L

        val effectSize = context.resources.getDimensionPixelSize(R.dimen.pixelate_effect_size)
        val (width, height) = effectSize to effectSize

        val currentEffects = pixelateEffects
        // May grow effectCount by one when no current line has room; see the findBusiestTrack
        // override.
        val trackIndex = findBusiestTrack(currentEffects, startTime, getEffectDurationLimit())

        // The title number is one more than the highest in use, not a count. With numbers 1 and 3
        // in use the next is 4; with no pixelate effects it is 1.
        val titleIndex = currentEffects.maxOfOrNull { it.titleIndex }?.plus(1) ?: 1
        val title = context.getString(R.string.action_pixelate_effect_title, titleIndex)

        val s = context.resources.getDimensionPixelSize(R.dimen.pixelate_square_size)

        val coordinatesParams =
            createObjectEffectCoordinatesParams(
                width = width,
                height = height,
                videoSize = videoSize
            )
        // The mask covers the whole video frame, with the shape drawn where coordinatesParams
        // places it.
        val bitmap = createShapeMask(
            videoSize.width,
            videoSize.height,
            coordinatesParams,
            type
        )

        return ObjectEffect.PixelateEffect(
            uuid = ParcelUuid(UUID.randomUUID()),
            startOnTimelineMs = startTime,
            effectDurationMs = getEffectDurationLimit(),
            timelineIndex = trackIndex,
            coordinatesParams = coordinatesParams,
            creationTimestampMs = System.currentTimeMillis(),
            selected = true,
            title = title,
            titleIndex = titleIndex,
            type = type,
            maskBitmap = bitmap,
            squareSize = s
        )
    }

    /**
     * Marks only the pixelate effect with the given uuid as selected and makes it the selected
     * effect. It then rebuilds the list.
     */
    override fun applyEffect(effect: ObjectEffect) {
        val current = pixelateEffects
        current.map {
            val selected = it.uuid == effect.uuid
            it.selected = selected
            if (it.selected) {
                setSelectedEffect(it)
            }
            it
        }.let {
            // Removing the pixelate entries and appending them again moves every pixelate effect
            // after the other kinds, keeping their relative order.
            setEffectListInternal(effects - current + it)
        }
    }

    /**
     * Clears the selected flag on each pixelate effect. Reassigning the list, which also moves
     * pixelate entries to the end, lets observers see the change.
     */
    override fun clearSelection() {
        super.clearSelection()
        val current = pixelateEffects
        current.forEach {
            it.selected = false
        }
        setEffectListInternal(effects - current + current)
    }

    /**
     * Replaces an effect with a copy that has new coordinates and a fresh creation timestamp. For
     * a pixelate copy, the mask is redrawn before committing. Other effect kinds return without
     * any change.
     */
    fun updateEffectCoordinates(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams) {
        val updated = when (effect) {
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
            ).also { refreshEffectBitmap(it) }
            else -> return
        }
        commitEffect(updated)
    }

    /**
     * Updates an already registered pixelate track in place: its start, its end, its transform,
     * and then a Task run. Nothing happens if no track has this uuid, or if its drawable is not a
     * Task.
     */
    private fun updateTimelineItem(effect: ObjectEffect.PixelateEffect) {
        val item = effectsRepository.getTrackById(effect.uuid.uuid) ?: return
        if (item.drawable !is Task) return
        val start = effect.getStartTime().toInt()
        // getEndTime() holds a duration here too, so the end point is start + it, as in
        // applyEffect.
        val end = start + effect.getEndTime().toInt()
        val startIndex = durationHelper.locate(start)
        val endIndex = durationHelper.locate(end)
        item.setStart(startIndex, start)
        item.setEnd(endIndex, end)
        // Writes the new position, size, scale and rotation into the render params the track's
        // effect already uses.
        effect.coordinatesParams.run { ((item.drawable as Effect3).renderParamsProvider as RenderParams).applyTransform(x, y, width, height, scale, rotation, matrix) }
        effectsRepository.containsTrack(item)
        (item.drawable as Task).execute()
    }

    /**
     * Calls with a PixelateEffect argument resolve to this overload rather than the override
     * above. It rebuilds the track from scratch.
     */
    private fun applyEffect(effect: ObjectEffect.PixelateEffect) {
        val renderParams = RenderParams().apply {
            val coordinatesParams = effect.coordinatesParams
            applyTransform(
                coordinatesParams.x,
                coordinatesParams.y,
                coordinatesParams.width,
                coordinatesParams.height,
                coordinatesParams.scale,
                coordinatesParams.rotation,
                matrix
            )
        }
        // Dropping any track with this uuid first means applying the same effect twice still
        // leaves a single track.
        effectsRepository.removeTrack(effect.uuid.uuid)
        val pixelateEffect = EffectRegistry.createIndexedBitmapEffect(
            effect.uuid.uuid,
            effect.maskBitmap,
            renderParams,
            effect.squareSize
        )

        effectsRepository.addTrack(
            createTimeRangeEffect(
                pixelateEffect,
                effect.getStartTime().toInt(),
                effect.getEndTime().toInt()
            )
        )
    }

    /**
     * The order of effects matters: the same effects in a different order count as changed.
     */
    fun hasChanges(): Boolean {
        val current = effects
        if (current.size != originalEffects.size) {
            return true
        }
        // Effects are compared by reference.
        return current.asSequence()
            .zip(originalEffects.asSequence())
            .any { (actual, original) -> actual !== original }
    }

    fun discardChanges() {
        // Blocks the calling thread until the files are deleted and the baseline effects are
        // committed again.
        runBlocking {
            (effects - originalEffects)
                .forEach {
                    // Only effects added since the baseline lose their files. Matching uses list
                    // subtraction, which goes by equality. An added one also leaves the timeline;
                    // a moved original keeps its track, which commitEffect resets below.
                    deleteEffectFiles(it)
                    if (originalEffects.none { original -> original.uuid == it.uuid }) effectsRepository.removeTrack(it.uuid.uuid)
                }

            originalEffects
                .forEach {
                    // Each baseline effect is committed back. For pixelate effects, this also
                    // moves their tracks back to the saved timing and transform.
                    commitEffect(it)
                }
        }
    }

    fun getActionButtons(): List<TimelineEffectEditorActionButton> =
        actionsProvider.provide().map { TimelineEffectEditorActionButton(it, true) }

    /**
     * Uses equality, so only effects equal to a baseline entry are protected from deletion.
     */
    override fun isDeletable(effect: ObjectEffect): Boolean = effect !in originalEffects

    /**
     * Reports Redo when too little time remains after the playhead for an effect of minimum
     * length. For example, with a duration of 10000, a position of 9500 and a minimum of 1000, 500
     * remains and the result is Redo. An unknown position counts as 0.
     */
    override val currentEffect: EditorActionKind?
        get() {
            val millis = position.value ?: 0
            val remaining = duration - millis
            val tooShort = remaining < config.effectMinDurationMs
            return if (tooShort) EditorActionKind.Redo else {
                null
            }
        }

    /**
     * Returns without doing anything if no effect is selected. The track goes first, then the base
     * class removes the effect from the list.
     */
    override fun removeSelectedEffect() {
        val effect = getSelectedEffect() ?: return
        effectsRepository.removeTrack(effect.uuid.uuid)
        super.removeSelectedEffect()
    }

    /**
     * Moves the timeline track for pixelate effects before the list entry is replaced. The result
     * is whatever the base replaceEffect returns.
     */
    fun commitEffect(effect: ObjectEffect): Boolean {
        when (effect) {
            is ObjectEffect.PixelateEffect -> updateTimelineItem(effect)
            else -> Unit
        }
        return super.replaceEffect(effect)
    }

    override fun adjustEffects(start: Int, effects: List<ObjectEffect>): List<ObjectEffect> =
        effects.mapNotNull {
            val i = it.getLayerIndex() - start
            when (it) {
                is ObjectEffect.TextEffect -> it.copy(timelineIndex = i)
                is ObjectEffect.StickerEffect -> it.copy(timelineIndex = i)
                is ObjectEffect.PixelateEffect -> it.copy(timelineIndex = i)
                else -> null
            }
        }

    /**
     * Converts the effects to storage models and writes them to the session cache directory on the
     * IO dispatcher.
     */
    private suspend fun serializeEffects(effects: List<ObjectEffect>) {
        withContext(AppDispatchers.getIoDispatcher()) {
            val directory = sessionHelper.getCacheDirectory()
            val list = EditorEffectConverter.toObjectEffectModels(effects, sessionHelper)
            SessionJsonSerializer.saveObjectEffects(directory, list)
        }
    }

    /**
     * Reads the saved effects on the IO dispatcher, then publishes them on the main dispatcher.
     * Any saved entry of an unknown kind, or a pixelate entry of an unknown shape type, is
     * dropped.
     */
    private suspend fun restoreEffects() {
        withContext(AppDispatchers.getIoDispatcher()) {
            val directory = sessionHelper.getCacheDirectory()
            val effects = SessionJsonSerializer.loadAllObjectEffects(directory).mapNotNull { effect ->
                when (effect) {
                    is PixelateEffectParams -> {
                        val shapeType = when {
                            ShapeType.isSquare(effect.type) -> ShapeType.Square
                            ShapeType.isCircle(effect.type) -> ShapeType.Circle
                            else -> null
                        }
                        if (shapeType != null) {
                            // Masks are not loaded from storage; they are rebuilt from the saved
                            // coordinates at the current video size.
                            val maskBitmap =
                                createShapeMask(
                                    videoSize.width,
                                    videoSize.height,
                                    effect.coordinatesParams,
                                    shapeType
                                )

                            ObjectEffect.PixelateEffect(
                                uuid = effect.uuid,
                                startOnTimelineMs = effect.startOnTimelineMs,
                                effectDurationMs = effect.effectDurationMs,
                                timelineIndex = effect.timelineIndex,
                                coordinatesParams = effect.coordinatesParams,
                                creationTimestampMs = effect.creationTimestampMs,
                                selected = false,
                                title = effect.title,
                                titleIndex = effect.titleIndex,
                                type = shapeType,
                                maskBitmap = maskBitmap,
                                squareSize = effect.squareSize
                            )
                        } else {
                            null
                        }
                    }
                    is TextEffectParams -> {
                        // Text effects reload their rendered bitmap from the stored URI.
                        val bitmap = sessionHelper.loadBitmap(effect.bitmapUri)
                        ObjectEffect.TextEffect(
                            uuid = effect.uuid,
                            startOnTimelineMs = effect.startOnTimelineMs,
                            effectDurationMs = effect.effectDurationMs,
                            timelineIndex = effect.timelineIndex,
                            coordinatesParams = effect.coordinatesParams,
                            creationTimestampMs = effect.creationTimestampMs,
                            appearanceParams = effect.appearanceParams,
                            bitmap = bitmap
                        )
                    }
                    is StickerEffectParams -> {
                        ObjectEffect.StickerEffect(
                            uuid = effect.uuid,
                            startOnTimelineMs = effect.startOnTimelineMs,
                            effectDurationMs = effect.effectDurationMs,
                            timelineIndex = effect.timelineIndex,
                            coordinatesParams = effect.coordinatesParams,
                            creationTimestampMs = effect.creationTimestampMs,
                            uri = effect.uri,
                            isHiRes = effect.isHiRes,
                            title = effect.title,
                            hiResUrl = effect.hiResUrl
                        )
                    }
                    else -> null
                }
            }

            val pixelateEffects = effects.filterIsInstance<ObjectEffect.PixelateEffect>()
            // Only pixelate effects count toward the line count here.
            val lastLayerIndex = pixelateEffects
                .maxByOrNull { it.getLayerIndex() }
                ?.getLayerIndex()
                ?: -1
            // Makes sure every restored pixelate line exists. With an initial count of 3 and a
            // highest layer of 5, the count becomes 6. With no pixelate effects the last index is
            // -1, so the count stays at 3.
            effectCount = max(
                config.initialTimelineCount,
                lastLayerIndex + 1
            )

            withContext(AppDispatchers.getMainDispatcher()) {
                originalEffects = effects
                if (pixelateEffects.isNotEmpty()) {
                    // Reselects the effect named by setUuid if it is present, otherwise the first
                    // pixelate effect. Because this is the same instance held in originalEffects,
                    // the selected flag does not count as a change.
                    val effect = pixelateEffects.find { it.uuid == lastUuid } ?: pixelateEffects.first()
                    setSelectedEffect(effect)
                    effect.selected = true
                }
                setEffectListInternal(effects)

                // Reads the published list through the property, not the local list, and registers
                // a track for each pixelate effect.
                this@PixelateEffectEditorViewModel.pixelateEffects.forEach { effect ->
                    applyEffect(effect)
                }
            }
        }
    }

    fun setSize(value: Size) {
        // The size is accepted but not stored.
    }

    fun addDefaultEffect() {
        // add default pixelate effect
        addEffect(config.defaultShapeType)
    }

    /**
     * Blocks the calling thread. Files are deleted for baseline effects that no longer have an
     * equal entry in the list, and then the whole current list is written.
     */
    fun saveEffects() {
        runBlocking {
            (originalEffects - effects)
                .forEach {
                    deleteEffectFiles(it)
                }

            serializeEffects(effects)
        }
    }

    /**
     * When the base class finds no line with room, this adds a line and returns its index. For
     * example, a count of 3 becomes 4 and the result is 3.
     */
    override fun findBusiestTrack(
        currentEffects: List<ObjectEffect>,
        startTime: Long,
        defaultDurationMs: Long
    ): Int {
        return super.findBusiestTrack(
            currentEffects,
            startTime,
            defaultDurationMs
        ) ?: run {
            effectCount += 1
            trackCount - 1
        }
    }

    /**
     * Registers the timeline track before adding the effect to the list and selecting it.
     */
    fun addEffect(shapeType: ObjectEffect.PixelateEffect.ShapeType) {
        val effect = createPixelateEffect(shapeType)
        applyEffect(effect)

        setEffectListInternal(effects + effect)
        selectEffect(effect)
    }

    /**
     * Counts the empty lines above the lowest used layer (head) and below the highest (tail), then
     * subtracts their total from effectCount. Nothing is trimmed while the count is at or below
     * initialTimelineCount.
     */
    override fun computeExcessLines(effects: List<ObjectEffect>, isDecreasing: Boolean): ExcessLines {
        val head: Int
        val tail: Int
        if (trackCount > config.initialTimelineCount) {
            val layerIndexes = effects.map { it.getLayerIndex() }
            var start = layerIndexes.minOrNull()

            // When decreasing, one extra line above the lowest layer is kept out of head.
            if (isDecreasing) {
                start = start ?: 0
                start -= 1
            } else {
                start = start ?: 0
            }

            start = max(start, 0) // make sure it does not go below zero
            // The lowest and highest layer bound the lines in use. With no effects, the end falls
            // back to initialTimelineCount.
            val end = (layerIndexes.maxOrNull() ?: config.initialTimelineCount - 1) + 1
            head = start
            // For example, with 6 lines, an initial count of 3 and layers 2 and 4 not decreasing,
            // start is 2 and end is 5, so head is 2 and tail is 1.
            tail = trackCount - end
        } else {
            head = 0
            tail = 0
        }

        val e = ExcessLines(head, tail)
        effectCount -= e.total

        return e
    }

    fun setUuid(uuid: ParcelUuid?) {
        this.lastUuid = uuid
    }

    /**
     * Always adds one line. When decreasing, every pixelate effect moves down one line. The copies
     * are new instances, so hasChanges will report a change.
     */
    fun shiftEffectStarts(isDecreasing: Boolean) {
        effectCount += 1

        if (isDecreasing) {
            val shifted = pixelateEffects
                .map { pasteEffect ->
                    val changed = pasteEffect.copy(timelineIndex = pasteEffect.getLayerIndex() + 1)
                    changed
                }

            // Passes fromStart = true to setEffectListInternal along with the shifted copies,
            // which replace the old pixelate entries.
            setEffectListInternal(effects - pixelateEffects + shifted, fromStart = true)
        }
    }
}
