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
import com.fenriro.sdk.core.ui.extensions.toMediatorLiveData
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

internal class ObjectEffectEditorFragment : BaseLayoutFragment(), ObjectEffectListener, ResultCallback {

    private val layoutId = R.layout.fragment_timeline_editor

    private val viewModel: ObjectEffectEditorViewModel by sharedViewModel()

    /**
     * Resolved on first use; a missing entry throws here instead of yielding a null range list.
     */
    private val videoRanges by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<VideoRangeList>(EXTRA_VIDEO_RANGES)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }
    private val effectType by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getSerializable(EXTRA_EFFECT_TYPE) as Class<out ObjectEffect>
    }

    /**
     * Starts enabled. If startThumbCollector() returns true, a reset dialog must be confirmed
     * before leaving; otherwise the editor closes at once.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (viewModel.startThumbCollector()) {
                showResetDialog()
            } else {
                releaseEditor()
            }
        }
    }

    private val playbackCallback = object : PlaybackControllerView.Callback {
        override fun onApply() {
            // Effects are saved before the back stack is popped, while the view model is still in
            // use.
            viewModel.saveEffects()
            releaseEditor()
        }

        override fun onPlayPause() {
            viewModel.togglePlayback()
        }

        // Cancel goes through the same back-press logic, so the button and the system back gesture
        // both behave the same way.
        override fun cancel() {
            backPressedCallback.handleOnBackPressed()
        }
    }

    private fun releaseEditor() {
        parentFragmentManager.popBackStack()
    }

    private val actionsAdapter: ActionButtonAdapter by lazy(LazyThreadSafetyMode.NONE) {
        ActionButtonAdapter(viewModel.getEffectItemsByType(effectType)) { item ->
            when (item) {
                is ObjectEffectItem.AddTextEffectItem -> {
                    // A failed selection check returns before playback is paused or any dialog
                    // opens.
                    if (!viewModel.validateSelection()) return@ActionButtonAdapter

                    viewModel.setPlaying(false)
                    // The board stays hidden while the text dialog is open; onLayoutReady and
                    // clear() make it visible again. The sticker path leaves it visible.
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
                        // Acts only when the selected effect is a TextEffect, which is then passed
                        // on so the dialog edits it.
                        viewModel.setPlaying(false)
                        setBoardVisibility(false)
                        (requireActivity() as? DialogNavigator)?.navigateTo(ObjectEffect.TextEffect::class, this)
                    }

                is ObjectEffectItem.DeleteObjectEffectItem -> viewModel.removeSelectedEffect()
            }
        }
    }

    private val timelineCallback = object : TimelineContainerView.ActionCallback {
        override val isSelectable: Boolean = true

        override val isTrimmable: Boolean = true

        override val isDraggable: Boolean = true

        override fun formatTime(time: Long): String =
            viewModel.timelineDurationFormatter.format(time)

        // The Long time is narrowed to Int, so only values up to Int.MAX_VALUE carry over
        // unchanged.
        override fun seekTo(time: Long, fromUser: Boolean, precise: Boolean) =
            viewModel.setVideoPosition(time.toInt(), fromUser, precise)

        override fun onThumbParamsChanged(thumbParams: TimelineVideoContainerView.ThumbParams) {
            viewModel.loadThumbs(thumbParams, videoRanges.getRanges())
        }

        override fun onDragAction(action: DragMode) = viewModel.applyDefaultDuration()

        override fun onPlayingChanged(playing: Boolean) = viewModel.shiftEffectsByOne(playing)

        override fun isEffectSelectable(effect: TimelineEffect) = false

        override fun findEffectTo(effect: TimelineEffect): TimelineEffect? = null

        override fun onEffectRemoved(effect: TimelineEffect) = viewModel.removeEffect(effect as ObjectEffect)

        override fun minEffectDuration() = viewModel.minEffectDuration

        override fun onEffectSelectedFromTimeline(effect: TimelineEffect?) =
            viewModel.selectEffect(effect as? ObjectEffect)
    }

    private val boardCallback = object : BoardView.ActionCallback {

        override fun getViewportSize(): Size? = viewModel.videoSize

        override fun onEffectSelected(effect: ObjectEffect) {
            viewModel.selectBoardEffect(effect)
        }

        override fun onEffectChanged(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams) {
            viewModel.updateEffectCoordinates(effect, coordinatesParams)
        }

        override fun onEffectTapped(effect: ObjectEffect?) {
            // A tap on empty space (null effect) clears the selection.
            effect?.let(viewModel::selectBoardEffect) ?: viewModel.clearSelection()
        }

        override fun onEffectFinished(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams) {
        }

        override fun onEffectRemoved(effect: ObjectEffect) {
        }
    }

    private fun setupTimeline() {
        timelineEffectEditorVideoTimelineView.setActionCallback(timelineCallback)

        timelineEffectEditorVideoTimelineView.setRangesAndTransitions(videoRanges.getRanges())
        // The timeline length is the total play duration of all the ranges.
        timelineEffectEditorVideoTimelineView.setTotalDuration(videoRanges.getRanges().totalPlayDuration)

        val timelineViewProvider = inject<EffectViewAdapter>(named("objectEffectTimelineViewProvider"))

        timelineEffectEditorVideoTimelineView.setTimelineViewProvider(timelineViewProvider.value)
        timelineEffectEditorVideoTimelineView.setTimelineCount(viewModel.getTrackCount())
        timelineEffectEditorVideoTimelineView.setMaxVisibleTimelineCount(viewModel.getMaxEffects())
        timelineEffectEditorVideoTimelineView.setTimelineMode(false)

        playbackView.setCallback(playbackCallback)

        timelineEffectEditorActionButtonsRecyclerView.adapter = actionsAdapter

        // ImageLoader is built with the fragment's context, passed as an injection parameter.
        timelineEffectEditorBoardView.imageLoader = inject<ImageLoader> { parametersOf(requireContext()) }.value
        timelineEffectEditorBoardView.setOnActionCallback(boardCallback)
        timelineEffectEditorBoardView.isVisible = true
    }

    private fun observeData() {

        // Observers are bound to viewLifecycleOwner, so they detach when the view is destroyed.
        viewModel.playing.toMediatorLiveData()
            .observe(viewLifecycleOwner) { playing -> playbackView.setPlayActivated(playing) }

        viewModel.playbackErrorsLiveData.toMediatorLiveData().observe(viewLifecycleOwner) { error ->

            error?.getValue()?.let { playerError ->
                val errorRes = when (playerError) {
                    is PlayerError.None -> getString(R.string.err_editor_player_initializer)
                    is PlayerError.Failure -> getString(R.string.err_playback)
                    is PlayerError.EffectError -> getString(R.string.err_playback)
                }

                effectEditorParentView.showSnackbar(errorRes)
            }
        }

        viewModel.position.toMediatorLiveData()
            .observe(viewLifecycleOwner) { position ->
                timelineEffectEditorVideoTimelineView.setPlayerPosition(position.toInt())
                timelineEffectEditorBoardView.setPosition(position.toInt())
            }

        viewModel.distinctThumbMeta.toMediatorLiveData()
            .observe(viewLifecycleOwner) { meta ->
                meta?.run {
                    timelineEffectEditorVideoTimelineView.setThumbsMeta(meta)
                }
            }

        // Collection starts once the fragment reaches CREATED and stops when lifecycleScope is
        // cancelled.
        lifecycleScope.launchWhenCreated {
            viewModel.thumbsFlow.collect {
                timelineEffectEditorVideoTimelineView.setThumbs(it)
            }
        }

        // The track count is refreshed before setEffects so the timeline has rows for any new
        // effect. Actions are enabled only while at least one effect of this type exists.
        viewModel.getEffectsByTypeLive(effectType).toMediatorLiveData()
            .observe(viewLifecycleOwner) { effects ->

                timelineEffectEditorVideoTimelineView.setTimelineCount(viewModel.getTrackCount())
                timelineEffectEditorVideoTimelineView.setEffects(effects)

                actionsAdapter.updateEnabledActions(effects.isNotEmpty())
            }

        viewModel.effectsLiveData.toMediatorLiveData()
            .observe(viewLifecycleOwner) { effects ->
                timelineEffectEditorBoardView.setEffects(effects.toList())
            }

        viewModel.selectedEffectLiveData
            .observe(viewLifecycleOwner) { effect ->
                timelineEffectEditorVideoTimelineView.setSelectedEffect(effect)

                // The buttons are rebuilt for every selection; a null selection gives no buttons.
                actionsAdapter.submitButtons(effect.createActionButtons())
            }

        viewModel.enabledState.toMediatorLiveData()
            .observe(viewLifecycleOwner) { state ->
                actionsAdapter.setButtonsEnabled(state)
            }

        viewModel.editorErrorLiveData
            .observe(viewLifecycleOwner) { event ->
                event?.getValue()?.let { error ->
                    showEditorError(error)
                }
            }

        viewModel.viewportLiveData
            .observe(viewLifecycleOwner) { timelineEffectEditorBoardView.setScreenViewport(it) }

        viewModel.stateData
            .observe(viewLifecycleOwner) { event ->

                event?.getValue()?.let { status ->
                    if (status is ObjectEffectStatus.Default) {
                        (requireActivity() as? DialogNavigator)?.navigateTo(effectType.kotlin, null)
                    }
                }
            }
    }

    private fun showResetDialog() {
        val dialogPresenter = viewModel.updateEnabledState()
        dialogPresenter.show(
            childFragmentManager,
            ResetAlertType.RESET_EFFECTS,
            onConfirm = {
                viewModel.cancelThumbCollector()

                releaseEditor()
            }
        )
    }

    /**
     * A text effect gets Edit and Delete, a sticker gets only Delete, and null or any other type
     * gets none.
     */
    private fun ObjectEffect?.createActionButtons() = when (this) {
        is ObjectEffect.TextEffect -> listOf(
            ObjectEffectItem.EditObjectEffectItem(),
            ObjectEffectItem.DeleteObjectEffectItem(),
        )
        is ObjectEffect.StickerEffect -> listOf(ObjectEffectItem.DeleteObjectEffectItem())

        else -> listOf()
    }

    private fun showEditorError(error: EditorActionKind) {
        // Redo shows the duration in seconds, e.g. durationMs 3500 gives 3.5. Undo reports that
        // there is no space, and any other kind shows an empty snackbar.
        val errorText = when (error) {
            is EditorActionKind.Redo -> getString(
                R.string.error_invalid_duration_object_effect,
                viewModel.getObjectEditorConfig().durationMs / 1000f
            )

            is EditorActionKind.Undo -> getString(R.string.error_no_space)
            else -> ""
        }

        effectEditorParentView.showSnackbar(errorText)
    }

    private fun setBoardVisibility(visible: Boolean) {
        // isInvisible hides the board but keeps its layout, so the width and height given to
        // setSize stay valid.
        timelineEffectEditorBoardView.isInvisible = !visible
    }

    override fun getLayoutId() = layoutId

    override fun getInsetsTargets(): Sequence<View> = sequenceOf(timelineEffectEditorParentView)

    override fun onLayoutReady() {
        setBoardVisibility(true)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // This runs before onViewCreated, so the view model has its init data before playback and
        // observers start. The UUID is null when newInstance was given no effect.
        viewModel.setInitEffectData(
            ObjectEffectEditorViewModel.ObjectEffectData(
                requireArguments().getParcelable<ParcelUuid>(EXTRA_EFFECT_UUID),
                effectType
            )
        )

        // Registered with the fragment as lifecycle owner, so the dispatcher removes this callback
        // when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun showPreview(bitmap: Bitmap, previewParams: TextOnVideoAppearanceParams, effectSize: Float) {
        viewModel.addEffectFromBitmap(bitmap, previewParams, effectSize)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Playback starts on the surface before the timeline and observers are set up.
        viewModel.startPlayback(timelineEffectEditorSurfaceView.holder, videoRanges.getRanges().toList())

        setupTimeline()
        observeData()

        // The board size is only known once the view has been laid out
        if (view.isLaidOut && !view.isLayoutRequested) {
            // The view is laid out and no layout is pending, so the current board width and height
            // can be reported right away.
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
                    v.removeOnLayoutChangeListener(this)
                    // The listener is removed first, so the size is reported only once, from the
                    // first layout pass.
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

    override fun onResult(params: StickerEffectCreationParams) {
        viewModel.addEffectFromSource(params)
    }

    override fun onEffectSelected(effect: ObjectEffect.TextEffect) {
        viewModel.updateTextEffect(effect)
    }

    override fun onEffectDeselected(effect: ObjectEffect.TextEffect) {
        viewModel.selectEffect(effect)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        viewModel.attachSurface(timelineEffectEditorSurfaceView.holder)
        // Resources are released together with the view; onViewCreated starts playback again if
        // the view is recreated.
        viewModel.releaseResources()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including the return from an effect dialog.
        viewModel.reset()
    }

    override fun clear() = onLayoutReady()

    companion object {
        private const val EXTRA_VIDEO_RANGES = "EXTRA_VIDEO_RANGES"
        private const val EXTRA_EFFECT_UUID = "EXTRA_EFFECT_UUID"
        private const val EXTRA_EFFECT_TYPE = "EXTRA_EFFECT_TYPE"

        fun newInstance(
            videoRanges: VideoRangeList,
            effect: ObjectEffect?,
            effectType: KClass<out ObjectEffect>
        ) = ObjectEffectEditorFragment().apply {
            arguments = Bundle().apply {
                putParcelable(EXTRA_VIDEO_RANGES, videoRanges)
                // A null effect stores a null UUID, which the editor reads as having no effect to
                // open.
                putParcelable(EXTRA_EFFECT_UUID, effect?.uuid)
                putSerializable(EXTRA_EFFECT_TYPE, effectType.java)
            }
        }
    }
}
