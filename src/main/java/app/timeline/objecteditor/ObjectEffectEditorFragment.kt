/*
 * Runs an editor screen for object effects, such as text or stickers, laid over a video, and
 * connects a shared view model to a timeline view, an overlay board view, a playback bar and a row
 * of action buttons. The arguments carry the video ranges, the effect type class and an optional
 * effect UUID. onAttach passes the UUID and type to the view model; onViewCreated then prepares
 * playback on the surface, sets up the views, starts observing and finally reports the board size.
 * Input from the timeline, board and buttons becomes view model calls, and the view model's
 * LiveData and flow outputs are pushed back into the views. Done saves and leaves, while back or
 * cancel either leaves at once or first asks to reset when there are unsaved changes.
 */
package app.timeline.objecteditor

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.ParcelUuid
import android.util.Size
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import app.editor.actionbuttons.ActionButtonAdapter
import app.timeline.R
import app.timeline.editor.actions.EditorActionKind
import app.editor.objecteditor.items.ObjectEffectItem
import app.editor.objecteditor.items.ObjectEffectStatus
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.ui.BaseLayoutFragment
import com.fenriro.sdk.core.ui.extensions.showSnackbar
import com.fenriro.sdk.editor.info.VideoRangeList
import com.fenriro.sdk.editor.info.totalPlayDuration
import com.fenriro.sdk.editor.model.EffectViewAdapter
import com.fenriro.sdk.editor.model.ObjectEffectCoordinatesParams
import com.fenriro.sdk.editor.model.ResetAlertType
import com.fenriro.sdk.editor.model.StickerEffectCreationParams
import com.fenriro.sdk.k.n.palette.TextOnVideoAppearanceParams
import com.fenriro.sdk.player.PlayerError
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.TimelineEffect
import com.fenriro.sdk.veui.ui.DialogNavigator
import com.fenriro.sdk.veui.ui.ObjectEffectListener
import com.fenriro.sdk.veui.ui.PlaybackControllerView
import com.fenriro.sdk.veui.ui.ResultCallback
import com.fenriro.sdk.veui.ui.widget.BoardView
import com.fenriro.sdk.veui.ui.widget.timeline.DragMode
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineVideoContainerView
import kotlinx.android.synthetic.main.fragment_timeline_editor.*
import kotlin.reflect.KClass
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

/**
 * The overrides near the end let text and sticker dialogs opened through DialogNavigator send
 * their results back to this screen.
 */
internal class ObjectEffectEditorFragment : BaseLayoutFragment(), ObjectEffectListener, ResultCallback {

    override val layoutId = R.layout.fragment_timeline_editor

    /**
     * Koin's sharedViewModel scopes the instance to the activity, so state such as initEffectData
     * and the effect list outlives this fragment's view.
     */
    private val viewModel: ObjectEffectEditorViewModel by sharedViewModel()

    /**
     * Read on first use; it throws if the ranges are absent, so the fragment has to be built
     * through newInstance.
     */
    private val videoRanges by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<VideoRangeList>(EXTRA_VIDEO_RANGES)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }
    /**
     * An unchecked cast of the Class that newInstance stores with effectType.java; a missing key
     * makes the cast throw.
     */
    private val effectType by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getSerializable(EXTRA_EFFECT_TYPE) as Class<out ObjectEffect>
    }

    /**
     * Enabled from creation and registered in onAttach with this fragment as lifecycle owner.
     * Leaving without changes does not call discardChanges.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (viewModel.getHasChanges()) {
                showResetDialog()
            } else {
                releaseEditor()
            }
        }
    }

    /**
     * cancel reuses the back-press logic, so cancel and back share the unsaved-changes check,
     * while done saves with no confirmation.
     */
    private val playbackCallback = object : PlaybackControllerView.Callback {
        override fun onDoneClick() {
            viewModel.saveEffects()
            releaseEditor()
        }

        override fun onPlayClick() {
            viewModel.togglePlayback()
        }

        override fun cancel() {
            backPressedCallback.handleOnBackPressed()
        }
    }

    /**
     * popBackStack only enqueues the pop; the as? cast skips onLayoutReady when no fragment
     * carries that tag.
     */
    private fun releaseEditor() {
        parentFragmentManager.popBackStack()
        // The editor under this one comes back with its controls and the effects saved here.
        (parentFragmentManager.findFragmentByTag("EditorFragment") as? BaseLayoutFragment)?.onLayoutReady()
    }

    /**
     * Created on first use in setupTimeline from the view model's items for effectType. Add-text
     * and add-sticker stop silently when validateSelection fails, and otherwise pause playback
     * before opening a dialog with no effect. Only the text paths hide the board; it comes back
     * through onLayoutReady or clear. Edit acts only when the current selection is a TextEffect
     * and passes that effect to the dialog, so it does nothing for stickers or when nothing is
     * selected.
     */
    private val actionsAdapter: ActionButtonAdapter by lazy(LazyThreadSafetyMode.NONE) {
        ActionButtonAdapter(viewModel.getEffectItemsByType(effectType)) { item ->
            when (item) {
                is ObjectEffectItem.AddTextEffectItem -> {
                    if (!viewModel.validateSelection()) return@ActionButtonAdapter

                    viewModel.setPlaying(false)
                    setBoardVisibility(false)
                    (requireActivity() as? DialogNavigator)?.navigateTo(ObjectEffect.TextEffect::class, null)
                }

                is ObjectEffectItem.AddStickerEffectItem -> {
                    if (!viewModel.validateSelection()) return@ActionButtonAdapter

                    viewModel.setPlaying(false)
                    (requireActivity() as? DialogNavigator)?.navigateTo(ObjectEffect.StickerEffect::class, null)
                }

                is ObjectEffectItem.EditObjectEffectItem -> viewModel.selectedEffectLiveData.value
                    ?.takeIf { it is ObjectEffect.TextEffect }
                    ?.run {
                        viewModel.setPlaying(false)
                        setBoardVisibility(false)
                        (requireActivity() as? DialogNavigator)?.navigateTo(ObjectEffect.TextEffect::class, this)
                    }

                is ObjectEffectItem.DeleteObjectEffectItem -> viewModel.removeSelectedEffect()
            }
        }
    }

    private val timelineCallback = object : TimelineContainerView.ActionCallback {
        override val isEffectsEnabled: Boolean = true

        override val isScrollable: Boolean = true

        override val isScaleEnabled: Boolean = true

        override fun formatTime(time: Long): String =
            viewModel.timelineDurationFormatter.format(time)

        // The Long time from the timeline is narrowed with toInt(), so the view model receives
        // positions as Int.
        override fun onPositionChanged(time: Long, isMultiTouch: Boolean, isMoved: Boolean) =
            viewModel.setVideoPosition(time.toInt(), isMultiTouch, isMoved)

        override fun onThumbClicked(thumb: TimelineVideoContainerView.ThumbParams) {
            viewModel.loadThumbs(thumb, videoRanges.data)
        }

        override fun onActionStarted(mode: DragMode) = viewModel.onTimelineAction()

        // True when a dragged effect crossed the top row, false for the bottom one.
        override fun onDraggingChanged(isDragging: Boolean) = viewModel.shiftEffectsByOne(isDragging)

        // Returns false for every effect, and resolveEffect below returns null for every effect.
        override fun canSelectEffect(effect: TimelineEffect) = false

        override fun resolveEffect(effect: TimelineEffect): TimelineEffect? = null

        // An unchecked cast that throws ClassCastException for an effect that is not an
        // ObjectEffect, unlike onEffectSelected below, which uses as? and passes null instead.
        override fun onEffectChanged(effect: TimelineEffect) {
            viewModel.updateEffect(effect as ObjectEffect)
        }

        // Read on each access, so the timeline always sees the view model's current minimum.
        override val effectDuration: Long
            get() = viewModel.getMinEffectDuration()

        override fun onEffectSelected(effect: TimelineEffect?) =
            viewModel.selectEffect(effect as? ObjectEffect)
    }

    /**
     * Only live coordinate changes reach the view model; onEffectFinished and onEffectRemoved are
     * empty. viewportSize is read again from videoSize on every access.
     */
    private val boardCallback = object : BoardView.ActionCallback {

        override val viewportSize: Size
            get() = viewModel.videoSize

        override fun onEffectSelected(effect: ObjectEffect) {
            viewModel.selectEffect(effect)
        }

        override fun onEffectChanged(effect: ObjectEffect, coordinates: ObjectEffectCoordinatesParams) {
            viewModel.updateEffectCoordinates(effect, coordinates)
        }

        override fun onEffectTapped(effect: ObjectEffect?) {
            // clearSelection runs when the tap hit no effect, and would also run if selectEffect
            // returned null.
            effect?.let(viewModel::selectEffect) ?: viewModel.clearSelection()
        }

        override fun onEffectFinished(effect: ObjectEffect, coordinates: ObjectEffectCoordinatesParams) {
        }

        override fun onEffectRemoved(effect: ObjectEffect) {
        }
    }

    /**
     * Called once from onViewCreated, after prepare and before observeData. The action callback is
     * attached before the ranges, the total duration, the view provider and the track counts are
     * set, and the board is made visible last.
     */
    private fun setupTimeline() {
        timelineEffectEditorVideoTimelineView.setActionCallback(timelineCallback)

        timelineEffectEditorVideoTimelineView.setRangesAndTransitions(videoRanges.data)
        timelineEffectEditorVideoTimelineView.setTotalDuration(videoRanges.data.totalPlayDuration())

        // inject returns a Lazy; reading value below resolves the named binding from Koin right
        // away.
        val timelineViewProvider = inject<EffectViewAdapter>(named("objectEffectTimelineViewProvider"))

        timelineEffectEditorVideoTimelineView.setTimelineViewProvider(timelineViewProvider.value)
        timelineEffectEditorVideoTimelineView.setTimelineCount(viewModel.trackCount)
        timelineEffectEditorVideoTimelineView.setMaxVisibleTimelineCount(viewModel.getMaxEffects())
        timelineEffectEditorVideoTimelineView.setVolumeVisible(false)

        playbackView.callback = playbackCallback

        timelineEffectEditorActionButtonsRecyclerView.adapter = actionsAdapter

        // The ImageLoader is resolved with the current context as its parameter.
        timelineEffectEditorBoardView.setImageLoader(inject<ImageLoader> { parametersOf(requireContext()) }.value)
        timelineEffectEditorBoardView.onActionCallback = boardCallback
        timelineEffectEditorBoardView.isVisible = true
    }

    /**
     * Every LiveData observer is bound to viewLifecycleOwner, so it stops at onDestroyView and is
     * added again on the next onViewCreated. Event values go through consume(), and a null result
     * shows nothing.
     */
    private fun observeData() {

        viewModel.playing
            .observe(viewLifecycleOwner) { playing -> playbackView.setPlayActivated(playing) }

        // None maps to the initializer error; Failure and Effects both map to the generic playback
        // error.
        viewModel.playbackErrorsLiveData.observe(viewLifecycleOwner) { error ->

            error?.consume()?.let { playerError ->
                val errorRes = when (playerError) {
                    is PlayerError.None -> getString(R.string.err_editor_player_initializer)
                    is PlayerError.Failure -> getString(R.string.err_playback)
                    is PlayerError.Effects -> getString(R.string.err_playback)
                }

                showSnackbar(effectEditorParentView, errorRes)
            }
        }

        // One position is sent to both the timeline and the board, so the overlay stays in step
        // with the playhead.
        viewModel.position
            .observe(viewLifecycleOwner) { position ->
                timelineEffectEditorVideoTimelineView.setPlayerPosition(position.toLong())
                timelineEffectEditorBoardView.setPosition(position.toLong())
            }

        viewModel.distinctThumbMeta
            .observe(viewLifecycleOwner) { meta ->
                meta?.run {
                    timelineEffectEditorVideoTimelineView.setThumbsMeta(meta)
                }
            }

        // Collection starts once the view reaches CREATED and stops when the view's lifecycleScope
        // is cancelled.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            // collect suspends for as long as the scope lives, and each thumbs value replaces the
            // timeline's thumbnails.
            viewModel.thumbsFlow.collect {
                timelineEffectEditorVideoTimelineView.setThumbs(it)
            }
        }

        // The track count is refreshed before the effects are set, so the timeline has its rows
        // before the new list arrives. showAll is true only while at least one effect of this type
        // exists.
        viewModel.getEffectsByTypeLive(effectType)
            .observe(viewLifecycleOwner) { effects ->

                timelineEffectEditorVideoTimelineView.setTimelineCount(viewModel.trackCount)
                timelineEffectEditorVideoTimelineView.setEffectsInfo2(effects)

                actionsAdapter.showAll = effects.isNotEmpty()
            }

        // The board gets effectsLiveData unfiltered by type here; toSet() merges equal entries.
        viewModel.effectsLiveData
            .observe(viewLifecycleOwner) { effects ->
                timelineEffectEditorBoardView.setEffects(effects.toSet())
            }

        // Buttons follow the selection: a TextEffect gets edit and delete, a StickerEffect gets
        // delete, and null or any other type gets no buttons.
        viewModel.selectedEffectLiveData
            .observe(viewLifecycleOwner) { effect ->
                timelineEffectEditorVideoTimelineView.setSelectedEffect(effect)

                actionsAdapter.updateEnabledActions(effect.createActionButtons())
            }

        // This state controls only the first action button.
        viewModel.enabledState
            .observe(viewLifecycleOwner) { state ->
                actionsAdapter.setFirstActionEnabled(state)
            }

        viewModel.errorEvents
            .observe(viewLifecycleOwner) { event ->
                event?.consume()?.let { error ->
                    showEditorError(error)
                }
            }

        viewModel.viewportLiveData
            .observe(viewLifecycleOwner) { timelineEffectEditorBoardView.screenViewport = it }

        // Only ObjectEffectStatus.Default opens the dialog for effectType with no effect; other
        // statuses are consumed without action.
        viewModel.stateLiveData
            .observe(viewLifecycleOwner) { event ->

                event?.consume()?.let { status ->
                    if (status is ObjectEffectStatus.Default) {
                        (requireActivity() as? DialogNavigator)?.navigateTo(effectType.kotlin, null)
                    }
                }
            }
    }

    /**
     * Changes are discarded and the editor closed only in onAllow; dismissing the dialog keeps the
     * editor open with its changes.
     */
    private fun showResetDialog() {
        val dialogPresenter = viewModel.confirmationDialogProvider
        dialogPresenter.show(
            childFragmentManager,
            ResetAlertType.RESET_EFFECTS,
            onAllow = {
                viewModel.discardChanges()

                releaseEditor()
            }
        )
    }

    /**
     * An extension on a nullable receiver, so a null selection falls to the else branch and yields
     * an empty list.
     */
    private fun ObjectEffect?.createActionButtons() = when (this) {
        is ObjectEffect.TextEffect -> listOf(
            ObjectEffectItem.EditObjectEffectItem(),
            ObjectEffectItem.DeleteObjectEffectItem(),
        )
        is ObjectEffect.StickerEffect -> listOf(ObjectEffectItem.DeleteObjectEffectItem())

        else -> listOf()
    }

    /**
     * Redo shows the minimum duration in seconds, so 1500 ms becomes 1.5. Undo shows the no-space
     * error, and any other kind shows a snackbar with an empty string.
     */
    private fun showEditorError(error: EditorActionKind) {
        val errorText = when (error) {
            is EditorActionKind.Redo -> getString(
                R.string.error_invalid_duration_object_effect,
                viewModel.objectEditorConfig.effectMinDurationMs / 1000f
            )

            is EditorActionKind.Undo -> getString(R.string.error_no_space)
            else -> ""
        }

        showSnackbar(effectEditorParentView, errorText)
    }

    private fun setBoardVisibility(visible: Boolean) {
        // isInvisible hides the board but keeps its layout space, so its width and height, and
        // with them the size sent to setSize, stay valid while it is hidden.
        timelineEffectEditorBoardView.isInvisible = !visible
    }

    /**
     * Only the parent view receives window insets.
     */
    override val insetsTargets: Sequence<View?>
        get() = sequenceOf(timelineEffectEditorParentView)

    override fun onLayoutReady() {
        setBoardVisibility(true)
    }

    /**
     * initEffectData is set here, before onViewCreated calls prepare. The UUID is null when
     * newInstance received no effect.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        viewModel.initEffectData =
            ObjectEffectEditorViewModel.ObjectEffectData(
                requireArguments().getParcelable<ParcelUuid>(EXTRA_EFFECT_UUID),
                effectType
            )

        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    /**
     * The dialog's rendered bitmap, its appearance params and its size become a new effect in the
     * view model.
     */
    override fun showPreview(bitmap: Bitmap, previewParams: TextOnVideoAppearanceParams, effectSize: Float) {
        viewModel.addEffectFromBitmap(bitmap, previewParams, effectSize)
    }

    /**
     * prepare binds playback to the surface holder before the views and observers are set up.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.prepare(timelineEffectEditorSurfaceView.holder, videoRanges.data.toList())

        setupTimeline()
        observeData()

        // The board size is only known once the view has been laid out
        if (view.isLaidOut && !view.isLayoutRequested) {
            viewModel.setSize(
                Size(
                    timelineEffectEditorBoardView.width,
                    timelineEffectEditorBoardView.height
                )
            )
        } else {
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // The listener removes itself first, so setSize runs on the first layout
                    // change only and not on later relayouts.
                    v.removeOnLayoutChangeListener(this)
                    viewModel.setSize(
                        Size(
                            timelineEffectEditorBoardView.width,
                            timelineEffectEditorBoardView.height
                        )
                    )
                }
            })
        }
    }

    /**
     * A sticker chosen in a dialog is added to the view model from its creation params.
     */
    override fun onResult(params: StickerEffectCreationParams) {
        viewModel.addEffectFromSource(params)
    }

    override fun onEffectSelected(effect: ObjectEffect.TextEffect) {
        // A text effect chosen through the listener has its bitmap refreshed in the view model.
        viewModel.updateBitmapEffect(effect)
    }

    override fun onEffectDeselected(effect: ObjectEffect.TextEffect) {
        // A text effect deselected in the listener is passed to selectEffect.
        viewModel.selectEffect(effect)
    }

    /**
     * Each view teardown releases the surface given to prepare and then the remaining resources,
     * matching the prepare call in each onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        viewModel.releaseSurface(timelineEffectEditorSurfaceView.holder)
        viewModel.releaseResources()
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume, including the return from a dialog opened here.
        viewModel.resetPlaybackPosition()
    }

    /**
     * Same as onLayoutReady: it makes the board visible again.
     */
    override fun clear() = onLayoutReady()

    companion object {
        private const val EXTRA_VIDEO_RANGES = "EXTRA_VIDEO_RANGES"
        private const val EXTRA_EFFECT_UUID = "EXTRA_EFFECT_UUID"
        private const val EXTRA_EFFECT_TYPE = "EXTRA_EFFECT_TYPE"

        // Packs the ranges, the effect's UUID (null when effect is null) and effectType as a Java
        // Class, which are the three keys this fragment reads back.
        fun newInstance(
            videoRanges: VideoRangeList,
            effect: ObjectEffect?,
            effectType: KClass<out ObjectEffect>
        ) = ObjectEffectEditorFragment().apply {
            arguments = Bundle().apply {
                putParcelable(EXTRA_VIDEO_RANGES, videoRanges)
                putParcelable(EXTRA_EFFECT_UUID, effect?.uuid)
                putSerializable(EXTRA_EFFECT_TYPE, effectType.java)
            }
        }
    }
}
