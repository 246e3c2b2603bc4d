/*
 * Hosts a video editor screen where pixelate masks are placed on a timeline and on a board drawn
 * over the video, and forwards every user action to a shared PixelateEffectEditorViewModel. The
 * fragment reads its video ranges and an optional effect id from its arguments, prepares the view
 * model with the surface holder, wires the timeline, board, playback bar and action buttons, and
 * then observes view model state to redraw them. Done saves and leaves; cancel and back both ask
 * the view model for confirmation, whose event either opens a discard dialog or leaves at once.
 * Leaving pops this fragment and tells the fragment tagged "EditorFragment" that its layout is
 * ready.
 */
package pixelate.editor

import android.content.Context
import android.os.Bundle
import android.os.ParcelUuid
import android.util.Size
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.fenriro.sdk.core.gl.Viewport
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.ui.BaseLayoutFragment
import com.fenriro.sdk.core.ui.extensions.showSnackbar
import com.fenriro.sdk.editor.info.VideoRangeList
import com.fenriro.sdk.editor.info.totalPlayDuration
import com.fenriro.sdk.editor.model.EffectViewAdapter
import com.fenriro.sdk.editor.model.ObjectEffectCoordinatesParams
import com.fenriro.sdk.editor.model.ResetAlertType
import com.fenriro.sdk.player.PlayerError
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.TimelineEffect
import com.fenriro.sdk.veui.ui.PlaybackControllerView
import com.fenriro.sdk.veui.ui.widget.BoardView
import com.fenriro.sdk.veui.ui.widget.timeline.DragMode
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineVideoContainerView
import app.editor.actionbuttons.ActionButtonAdapter
import com.editor.android.sdk.ve.timeline.R
import app.timeline.editor.actions.TimelineEffectEditorAction
import app.timeline.editor.actions.EditorActionKind
import com.editor.android.sdk.ve.timeline.pixelate.actions.PixelateAction
import kotlinx.android.synthetic.main.fragment_timeline_editor.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

class TimelineEffectEditorFragment : BaseLayoutFragment() {
    private val viewModel: PixelateEffectEditorViewModel by sharedViewModel()

    /**
     * Read lazily from the arguments written by newInstance; a missing value throws
     * IllegalArgumentException on first access, which happens in onViewCreated. NONE mode does no
     * locking, so it must only be read from one thread.
     */
    private val videoRanges by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<VideoRangeList>("EXTRA_VIDEO_RANGES")
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }
    /**
     * May be null when no effect id was passed; the value goes to viewModel.setUuid as it is.
     */
    private val selectedEffectUuid by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<ParcelUuid>("EXTRA_SELECTED_EFFECT_UUID")
    }

    override val layoutId: Int = R.layout.fragment_timeline_editor

    private val playbackCallback = object : PlaybackControllerView.Callback {
        // Saves before popping, so the changes are stored before the editor underneath is told its
        // layout is ready.
        override fun onDoneClick() {
            viewModel.saveEffects()
            releaseEditor()
        }

        override fun onPlayClick() {
            viewModel.togglePlayback()
        }

        // Leads to the same confirmation flow as the back button, handled by the confirmationState
        // observer.
        override fun cancel() {
            viewModel.requestConfirmation()
        }
    }

    /**
     * UI callback for timeline editor, which is not aware
     * of low level details and just passes actions to be
     * handled in view model.
     */
    private val timelineActionCallback = object : TimelineContainerView.ActionCallback {
        override val isEffectsEnabled = true
        override val isScrollable = true
        override val isScaleEnabled = true

        // toInt keeps only the low 32 bits of the Long, so positions must stay within Int range.
        override fun onPositionChanged(time: Long, isMultiTouch: Boolean, isMoved: Boolean) {
            viewModel.setVideoPosition(time.toInt(), isMultiTouch, isMoved)
        }

        override val effectDuration: Long
            get() = viewModel.getMaxDurationMs()

        /**
         * Transform milliseconds to timestamp
         * @param position milliseconds to be formatted
         * @return formatted timestamp
         * */
        override fun formatTime(time: Long): String =
            viewModel.timelineDurationFormatter.format(time)

        /**
         * Handle callback from timeline view,
         * Triggered when video thumbnails params become available.
         */
        override fun onThumbClicked(thumb: TimelineVideoContainerView.ThumbParams) {
            viewModel.loadThumbs(thumb, videoRanges.data)
        }

        override fun onEffectSelected(effect: TimelineEffect?) {
            // The safe cast turns any effect that is not an ObjectEffect into null, which is
            // passed on as a null selection.
            viewModel.selectEffect(effect as? ObjectEffect)
        }

        /**
         * Handle request to commit new boundaries for
         * effect that user just adjusted on timeline.
         *
         * @param newEffect affected effect
         */
        override fun onEffectChanged(effect: TimelineEffect) {
            // A hard cast: an effect that is not an ObjectEffect throws ClassCastException here.
            viewModel.commitEffect(effect as ObjectEffect)
        }

        // Returns null for every effect, and canSelectEffect below returns false for every effect.
        override fun resolveEffect(effect: TimelineEffect): TimelineEffect? {
            return null
        }

        override fun canSelectEffect(effect: TimelineEffect): Boolean {
            return false
        }

        override fun onActionStarted(mode: DragMode) {
            viewModel.onTimelineAction()
        }

        // Reports which edge a dragged effect crossed: true above the top row, false below the
        // bottom one.
        override fun onDraggingChanged(isDragging: Boolean) {
            // Forwards the drag state as it is to shiftEffectStarts.
            viewModel.shiftEffectStarts(isDragging)
        }
    }

    private val boardActionCallback = object : BoardView.ActionCallback {

        override val viewportSize: Size
            get() = viewModel.videoSize

        override fun onEffectSelected(effect: ObjectEffect) {
            viewModel.selectEffect(effect)
        }

        // A tap on empty space arrives as null and clears the selection instead of selecting.
        override fun onEffectTapped(effect: ObjectEffect?) {
            if (effect != null) {
                viewModel.selectEffect(effect)
            } else {
                viewModel.clearSelection()
            }
        }

        override fun onEffectChanged(
            effect: ObjectEffect,
            coordinates: ObjectEffectCoordinatesParams
        ) {
            viewModel.updateEffectCoordinates(effect, coordinates)
        }

        override fun onEffectFinished(
            effect: ObjectEffect,
            coordinates: ObjectEffectCoordinatesParams
        ) {
        }

        override fun onEffectRemoved(effect: ObjectEffect) {
        }
    }

    /**
     * Built lazily on first use, which is setupTimelineViews, before any observer touches showAll
     * or the enabled flags.
     */
    private val buttonsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        ActionButtonAdapter(
            viewModel.getActionButtons()
        ) { action: TimelineEffectEditorAction ->
            when (action) {
                is PixelateAction.RemoveEffect -> {
                    viewModel.removeSelectedEffect()
                }
                is PixelateAction.FirstShape -> {
                    // The shape is applied only when validateSelection() is true; otherwise the tap
                    // only reports why.
                    if (viewModel.validateSelection()) {
                        viewModel.addEffect(ObjectEffect.PixelateEffect.ShapeType.Square)
                    }
                }
                is PixelateAction.SecondShape -> {
                    // Same check as the first shape, but adds a Circle instead of a Square.
                    if (viewModel.validateSelection()) {
                        viewModel.addEffect(ObjectEffect.PixelateEffect.ShapeType.Circle)
                    }
                }
            }
        }
    }

    /**
     * Enabled from creation, so every back press goes through the confirmation flow instead of
     * popping directly.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            viewModel.requestConfirmation()
        }
    }

    private fun releaseEditor() {
        // popBackStack only enqueues the pop; the lookup below still runs on the current fragment
        // list, and the safe cast does nothing when no fragment has that tag.
        parentFragmentManager.popBackStack()
        // The editor under this one comes back with its controls and the masks saved here.
        (parentFragmentManager.findFragmentByTag("EditorFragment") as? BaseLayoutFragment)?.onLayoutReady()
    }


    private fun setupTimelineViews() {
        timelineEffectEditorVideoTimelineView.run {
            setActionCallback(timelineActionCallback)
            setRangesAndTransitions(videoRanges.data)
            setTotalDuration(videoRanges.data.totalPlayDuration())
            // A local Koin delegate resolved by qualifier name; it is resolved when read on the
            // next line.
            val timelineViewProvider: EffectViewAdapter by inject(named("objectEffectTimelineViewProvider"))
            setTimelineViewProvider(timelineViewProvider)
            setTimelineCount(viewModel.trackCount)
            // The visible track limit comes from the view model's minimum effect count, while the
            // total track count comes from trackCount.
            setMaxVisibleTimelineCount(viewModel.getMinEffectCount())
            setVolumeVisible(false)
        }

        playbackView.callback = playbackCallback

        timelineEffectEditorActionButtonsRecyclerView.adapter = buttonsAdapter

        // The image loader is created with this fragment's context as its parameter.
        val imageLoader: ImageLoader by inject { parametersOf(requireContext()) }
        timelineEffectEditorBoardView.setImageLoader(imageLoader)
        timelineEffectEditorBoardView.onActionCallback = boardActionCallback
        timelineEffectEditorBoardView.isVisible = true
    }

    private fun observeData() {
        viewModel.playing.observe(viewLifecycleOwner) { uiState ->
            playbackView.setPlayActivated(uiState)
        }

        viewModel.playbackErrorsLiveData.observe(viewLifecycleOwner) {
            // consume() yields the error only when it has not yet been handled; a null result
            // shows nothing.
            it?.consume()?.let { th ->
                val errorId = when (th) {
                    is PlayerError.None -> R.string.err_editor_player_initializer
                    is PlayerError.Failure, is PlayerError.Effects -> R.string.err_playback
                }
                showSnackbar(effectEditorParentView, getString(errorId))
            }
        }

        // The position arrives as Int and is widened to Long for both views so that they stay in
        // step.
        viewModel.position.observe(viewLifecycleOwner) { position ->
            timelineEffectEditorVideoTimelineView.setPlayerPosition(position.toLong())
            timelineEffectEditorBoardView.setPosition(position.toLong())
        }

        viewModel.distinctThumbMeta.observe(viewLifecycleOwner) {
            if (it != null) {
                timelineEffectEditorVideoTimelineView.setThumbsMeta(it)
            }
        }

        // Collection starts once the view lifecycle is at least CREATED and is cancelled with that
        // lifecycle.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            viewModel.thumbsFlow.collect {
                timelineEffectEditorVideoTimelineView.setThumbs(it)
            }
        }

        // The timeline shows only pixelate effects, but the board gets every effect as a set, so
        // equal entries collapse into one.
        viewModel.effectsLiveData.observe(viewLifecycleOwner) { effect ->
            val pixelateEffects_ = effect.filterIsInstance<ObjectEffect.PixelateEffect>()
            timelineEffectEditorVideoTimelineView.setTimelineCount(viewModel.trackCount)
            timelineEffectEditorVideoTimelineView.setEffectsInfo2(pixelateEffects_)
            timelineEffectEditorBoardView.setEffects(effect.toSet())
            // Extra buttons are shown only when at least one pixelate effect exists.
            buttonsAdapter.showAll = pixelateEffects_.isNotEmpty()
        }

        viewModel.selectedEffectLiveData.observe(viewLifecycleOwner) { selectedEffect ->
            applySelectedEffect(selectedEffect)
        }

        viewModel.enabledState.observe(viewLifecycleOwner) { enabled ->
            buttonsAdapter.setFirstActionEnabled(enabled)
        }

        viewModel.errorEvents.observe(viewLifecycleOwner) {
            it?.consume()?.run {
                showError(this)
            }
        }

        viewModel.viewportLiveData.observe(viewLifecycleOwner) { value ->
            applyScreenViewport(value)
        }

        viewModel.confirmationState.observe(viewLifecycleOwner) {
            it?.consume()?.let {
                // With no changes the editor closes at once; otherwise the dialog decides.
                if (viewModel.hasChanges()) {
                    showResetEffectsDialog()
                } else {
                    releaseEditor()
                }
            }
        }
    }

    private fun showResetEffectsDialog() {
        // Only onAllow is handled: changes are discarded and then the editor closes.
        viewModel.getConfirmationDialogProvider().show(
            childFragmentManager,
            ResetAlertType.RESET_EFFECTS,
            onAllow = {
                viewModel.discardChanges()
                releaseEditor()
            }
        )
    }

    private fun applySelectedEffect(selectedEffect_: ObjectEffect?) {
        timelineEffectEditorVideoTimelineView.setSelectedEffect(selectedEffect_)
        // Buttons that toggle on a selection are enabled only while an effect is selected.
        buttonsAdapter.setToggleEnabled(selectedEffect_ != null)
    }

    private fun showError(error: EditorActionKind) {
        val msg = when (error) {
            EditorActionKind.Redo -> {
                getString(
                    R.string.error_invalid_duration_object_effect,
                    viewModel.getConfig().effectMinDurationMs / 1000F
                )
            }
            EditorActionKind.Undo -> {
                getString(R.string.error_no_space)
            }
            else -> {
                ""
            }
        }

        showSnackbar(effectEditorParentView, msg)
    }

    private fun applyScreenViewport(viewport: Viewport) {
        timelineEffectEditorBoardView.screenViewport = viewport
    }

    override val insetsTargets: Sequence<View?>
        get() = sequenceOf(timelineEffectEditorParentView)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Passing this fragment as the lifecycle owner ties the callback to the fragment's
        // lifecycle, so it stops taking back presses once the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The id is set before prepare, so it is already known when the view model prepares
        // playback.
        viewModel.setUuid(selectedEffectUuid)
        viewModel.prepare(
            timelineEffectEditorSurfaceView.holder,
            videoRanges.data.toList()
        )
        // Views and callbacks are wired before observeData, so that the first observed values find
        // the adapter and views ready.
        setupTimelineViews()
        observeData()

        // The board size is only known once the view has been laid out.
        if (!ViewCompat.isLaidOut(view) || view.isLayoutRequested) {
            // The listener removes itself on its first call, so the size is reported only once per
            // view creation.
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
                    viewModel.setSize(
                        Size(
                            timelineEffectEditorBoardView.width,
                            timelineEffectEditorBoardView.height
                        )
                    )
                }
            })
        } else {
            // Already laid out, so the board's current width and height can be used right away.
            viewModel.setSize(
                Size(
                    timelineEffectEditorBoardView.width,
                    timelineEffectEditorBoardView.height
                )
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The surface is released before the other resources, using the same holder that was
        // passed to prepare.
        viewModel.releaseSurface(timelineEffectEditorSurfaceView.holder)
        viewModel.releaseResources()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one just after the view is created.
        viewModel.resetPlaybackPosition()
    }

    companion object {

        /**
         * The bundle keys must match the ones read by videoRanges and selectedEffectUuid;
         * effectUuid may be null.
         */
        fun newInstance(videoRanges: VideoRangeList, effectUuid: ParcelUuid?) =
            TimelineEffectEditorFragment().apply {
                arguments = (
                    bundleOf(
                        "EXTRA_VIDEO_RANGES" to videoRanges,
                        "EXTRA_SELECTED_EFFECT_UUID" to effectUuid
                    )
                )
            }
    }
}
