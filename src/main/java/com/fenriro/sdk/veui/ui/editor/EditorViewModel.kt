package com.fenriro.sdk.veui.ui.editor

import android.content.Context
import android.graphics.Bitmap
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
import com.fenriro.sdk.editor.model.EditorEffects
import com.fenriro.sdk.editor.model.IdResolver
import com.fenriro.sdk.editor.model.InteractionType
import com.fenriro.sdk.editor.model.InteractiveElement
import com.fenriro.sdk.editor.model.ObjectEffectCoordinatesParams
import com.fenriro.sdk.editor.model.ThumbCollectorCache
import com.fenriro.sdk.editor.model.TimelineEditor
import com.fenriro.sdk.editor.model.VisualEffectParams
import com.fenriro.sdk.editor.state.EffectsViewModel
import com.fenriro.sdk.effects.drawer.MaskRendererFactory
import com.fenriro.sdk.k.n.palette.FontItem
import com.fenriro.sdk.player.ScaleMode
import com.fenriro.sdk.player.VideoPlayer
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorStateHolder
import com.fenriro.sdk.veui.data.EditorStorage
import com.fenriro.sdk.veui.data.ObjectEffectHandler
import com.fenriro.sdk.veui.data.ObjectsRepository
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.stickers.ApiKeyProvider
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.BaseViewModel
import com.fenriro.sdk.veui.ui.EffectsProvider
import java.util.Stack
import java.util.UUID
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

    private val _objectEffects = MutableLiveData<List<VisualEffectParams>>(currentObjectEffects())
    val objectEffects: LiveData<List<VisualEffectParams>> = _objectEffects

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

    fun findEffect(uuid: ParcelUuid): VisualEffectParams? =
        currentObjectEffects().firstOrNull { it.uuid == uuid }

    fun hasActiveHistory(): Boolean = effectHistory.isNotEmpty()

    /** Undo: the object effects go back to what they were before the last change. */
    fun restoreLastAction() {
        if (effectHistory.isEmpty()) return
        storeObjectEffects(effectHistory.pop())
    }

    fun hasEffectsToSave(): Boolean =
        currentObjectEffects().isNotEmpty() ||
            effectsViewModel.state.secondaryItems.value.isNotEmpty() ||
            effectsViewModel.state.thirdItems.value.isNotEmpty()

    /** The interaction picker chose a type; the interaction screen reads it from here. */
    fun applyEditorEffect(type: InteractionType) {
        _interactionEvents.value = ConsumableValue(type)
    }

    /**
     * Interactions (poll, quiz, question, interest) placed on the video. The session file keeps
     * none of them (EditorEffectConverter maps no interaction), so they are held here only.
     */
    private val _interactionEffects = MutableLiveData<List<ObjectEffect.InteractionEffect>>(emptyList())
    val interactionEffects: LiveData<List<ObjectEffect.InteractionEffect>> = _interactionEffects

    /**
     * The interaction screen captured its element as a bitmap at (x, y); it becomes an effect that
     * lasts the whole video.
     */
    fun addBitmapEffect(x: Float, y: Float, bitmap: Bitmap, params: InteractiveElement) {
        val effect = ObjectEffect.InteractionEffect(
            uuid = ParcelUuid(UUID.randomUUID()),
            startOnTimelineMs = 0L,
            effectDurationMs = videoDurationMs(),
            timelineIndex = 0,
            coordinatesParams = ObjectEffectCoordinatesParams(
                x = x, y = y, width = bitmap.width.toFloat(), height = bitmap.height.toFloat(), scale = 1f
            ),
            params = params,
            bitmap = bitmap
        )
        _interactionEffects.value = _interactionEffects.value.orEmpty() + effect
    }

    fun findInteractionEffect(uuid: ParcelUuid): ObjectEffect.InteractionEffect? =
        _interactionEffects.value.orEmpty().firstOrNull { it.uuid == uuid }

    fun removeEffect(effect: ObjectEffect.InteractionEffect) {
        _interactionEffects.value = _interactionEffects.value.orEmpty().filterNot { it.uuid == effect.uuid }
    }

    /** The played length of the session's clips; unknown (no export state yet) means no end. */
    private fun videoDurationMs(): Long =
        editorStateHolder.state?.videoRanges?.data?.sumOf { it.playDuration } ?: Long.MAX_VALUE

    fun setLoaded(isLoaded: Boolean) {
        loaded.value = isLoaded
    }

    /** Drops the undo history and every stored effect. */
    fun resetState() {
        effectHistory.clear()
        effectsViewModel.reset()
        _objectEffects.value = currentObjectEffects()
        needsReset = false
    }

    /** Puts the object effects of a saved session in place; the history starts empty. */
    fun applySession(session: SessionJsonSerializer.SerializedEditorEffects) {
        effectHistory.clear()
        storeObjectEffects(session.objectEffects)
    }

    /** Puts the music and timed effects of a saved session in place, then ends the restore. */
    fun restoreEffects(session: SessionJsonSerializer.SerializedEditorEffects) {
        effectsViewModel.updateMusicEffects(session.musicEffects)
        effectsViewModel.updateTimedEffects(session.visualEffects)
        sessionProvider.set(false)
    }

    private fun storeObjectEffects(effects: List<VisualEffectParams>) {
        effectsViewModel.updateObjectEffects(effects)
        _objectEffects.postValue(currentObjectEffects())
    }
}
