/*
 * Runs the clip-trimming screen. It reads the clip ranges, an optional track and two flags from
 * its arguments and hands them to VideoTrimmerViewModel. Each view callback then becomes a
 * view-model call, and LiveData and flows observed from the view model redraw the timeline,
 * trimmer, thumbnail lists and time labels. The view model's action state decides which panel is
 * visible, and back and done check the same state to cancel or apply the current sub-mode. The
 * binding is held only from onViewCreated until onDestroyView, and the view model's resources are
 * released in onDestroy only when no configuration change is under way.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.os.Bundle
import android.util.Range
import android.view.SurfaceHolder
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.ImportCallback
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.media.TrimmerMode
import com.fenriro.sdk.core.ui.BaseLayoutFragment
import com.fenriro.sdk.core.ui.ScreenComponent.ComponentResult
import com.fenriro.sdk.core.ui.extensions.setThrottledClickListener
import com.fenriro.sdk.core.ui.extensions.showSnackbar
import com.fenriro.sdk.editor.info.VideoRangeList
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.editor.model.TrimmerAction
import com.fenriro.sdk.resources4.R
import com.fenriro.sdk.trimmer.VideoTrimmerBinding
import com.fenriro.sdk.veui.data.transition.TransitionData
import com.fenriro.sdk.veui.ui.ErrorReason
import com.fenriro.sdk.veui.ui.ExportListener
import com.fenriro.sdk.veui.ui.PlaybackState
import com.fenriro.sdk.veui.ui.TrimmerErrorViewModel
import com.fenriro.sdk.veui.ui.widget.TrimmerView
import com.fenriro.sdk.veui.ui.widget.timeline.DragMode
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineVideoContainerView
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * The trimmer screen: the clip timeline with split, rotate, trim and delete, reordering, the
 * transitions between clips, the aspect choice, clips added from the gallery and playback. Done
 * exports the ranges and hands them to the host through [ActionCallback.onTrimmed].
 */
class VideoTrimmerFragment : BaseLayoutFragment(), ExportListener {

    /**
     * Implemented by the host activity.
     */
    interface ActionCallback {
        /**
         * Called from exportObserver.showReady with the exported ranges and the track data carried
         * by the success state.
         */
        fun onTrimmed(videoRanges: List<VideoRecordRange>, trackData: TrackData?)

        /**
         * Called at the end of onViewCreated, after the ranges are set, the views are wired,
         * observers are registered and the player is prepared.
         */
        fun onTrimmerReady()

        /**
         * Reached only when back is pressed with no trimmer, reorder or transitions mode active.
         */
        fun onBackRequested()
    }

    override val layoutId: Int = R.layout.fragment_video_trimmer

    /**
     * While the view does not exist the binding is null, so this sequence yields three nulls
     * rather than failing.
     */
    override val insetsTargets: Sequence<View?>
        get() = sequenceOf(binding?.cancelButton, binding?.doneButton, binding?.aspectButton)

    private val viewModel: VideoTrimmerViewModel by viewModel()
    /**
     * The fragment itself is passed as the injection parameter, so the loader is built for this
     * fragment.
     */
    private val imageLoader: ImageLoader by inject { parametersOf(this) }

    private var binding: VideoTrimmerBinding? = null

    /**
     * Looked up on every access. If the activity is detached or does not implement the interface,
     * it is null and the ?. calls below do nothing.
     */
    private val actionCallback: ActionCallback?
        get() = activity as? ActionCallback

    /**
     * requireArguments throws without arguments and !! throws if the ranges are absent.
     * newInstance always puts them in the bundle.
     */
    private val videoRangeList: VideoRangeList
        get() = requireArguments().getParcelable(EXTRA_VIDEO_RANGES)!!

    private val trackData: TrackData?
        get() = requireArguments().getParcelable(EXTRA_TRACK_DATA)

    private val returnToEditor: Boolean
        get() = requireArguments().getBoolean(EXTRA_RETURN_TO_EDITOR)

    /**
     * Passed into setVideoRanges when the initial ranges are applied in onViewCreated.
     */
    private val isSessionRestore: Boolean
        get() = requireArguments().getBoolean(EXTRA_SESSION_RESTORE)

    private val actionsAdapter = TrimmerActionAdapter { action -> onActionClicked(action) }

    /**
     * A chosen aspect is selected and saved at once, without waiting for Done.
     */
    private val aspectsAdapter = AspectSettingsAdapter { settings ->
        viewModel.selectAspect(settings)
        viewModel.saveSelectedAspect()
    }

    private val transitionsAdapter = TransitionAdapter { provider -> viewModel.selectTransitionEffect(provider) }

    /**
     * Created on first use in setupViews, once the view model and the injected image loader can be
     * resolved. NONE suits its main-thread-only use.
     */
    private val thumbsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        CheckableThumbAdapter(imageLoader, viewModel.timelineDurationFormatter) { position ->
            if (position != RecyclerView.NO_POSITION) {
                viewModel.selectReorderItem(position)
            }
        }
    }

    /**
     * Starting a drag pauses playback, and each move goes to the view model as a (from, to) pair.
     * Dragging is allowed only while the thumbs reorder mode is active.
     */
    private val reorderHelper = ItemTouchHelper(AspectReorderCallback(object : AspectReorderCallback.ReorderActionListener {
        override fun onItemDragStateChanged(position: Int, isStarted: Boolean) {
            if (isStarted) {
                viewModel.pausePlayback()
            }
        }

        override fun onItemMoved(from: Int, to: Int) {
            viewModel.moveClip(from, to)
        }

        override fun isReorderEnabled(): Boolean = viewModel.isThumbsState()
    }))

    /**
     * Turns the export states into the wait dialog, the hand-over to the host and the failure
     * messages.
     */
    private val exportObserver by lazy(LazyThreadSafetyMode.NONE) {
        // Needs requireContext and the view model's trim-rule limits, which is why it is created
        // lazily when observeViewModel registers it.
        object : TrimmerErrorViewModel(
            requireContext(),
            viewModel.trimRule.minVideoDurationMs,
            viewModel.trimRule.maxVideoDurationMs
        ) {
            override fun onReset() {
                binding?.waitDialog?.apply {
                    setText(R.string.alert_loading)
                    visibility = View.VISIBLE
                }
            }

            override fun showReady(success: VideoTrimmerViewModel.ExportState.Success) {
                binding?.waitDialog?.visibility = View.GONE
                actionCallback?.onTrimmed(success.videoRecordRanges, success.trackData)
            }

            /**
             * Without a view, or when the failure has no message, the dialog is hidden but no
             * snackbar appears.
             */
            override fun showFailure(error: Failure) {
                binding?.waitDialog?.visibility = View.GONE
                val root = binding?.root ?: return
                error.message?.let { showSnackbar(root, it) }
            }
        }
    }

    /**
     * Only surface destruction is handled: playback is paused so the player stops drawing to a
     * surface that is going away.
     */
    private val surfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            viewModel.pausePlayback()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = VideoTrimmerBinding.bind(view)
        this.binding = binding
        // The weak reference lets the fragment be collected while the longer-lived view model
        // still holds its registration.
        viewModel.registerHostFragment(WeakReference(this))
        // Ranges from the arguments are pushed only when the view model asks for them, so existing
        // view-model state is not overwritten by the original arguments.
        if (viewModel.shouldSetVideoRanges()) {
            viewModel.setVideoRanges(videoRangeList.data, false, isSessionRestore)
        }
        setupViews(binding)
        setupTimeline(binding)
        setupTrimmer(binding)
        // Observers are registered after the adapters and view callbacks are set, so the first
        // emitted values land on fully wired views.
        observeViewModel(binding)
        // The player's surface callback is added before the surface exists, so that it gets the surface.
        viewModel.preparePlayer(binding.surfaceView.holder, trackData)
        binding.surfaceView.holder.addCallback(surfaceCallback)
        actionCallback?.onTrimmerReady()
    }

    /**
     * Pausing first stops playback before the base class handles the pause.
     */
    override fun onPause() {
        viewModel.pausePlayback()
        super.onPause()
    }

    /**
     * The callback is removed before the surface is released, so releasing cannot trigger
     * surfaceDestroyed into this fragment. Clearing the binding afterwards stops later callbacks
     * from touching dead views.
     */
    override fun onDestroyView() {
        binding?.surfaceView?.holder?.removeCallback(surfaceCallback)
        binding?.surfaceView?.holder?.let { viewModel.releaseSurface(it) }
        binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The check uses != true, so a null activity also counts as final destruction and
        // resources are released. Only a rotation-style recreation keeps them for the next
        // instance.
        if (activity?.isChangingConfigurations != true) {
            viewModel.releaseResources()
        }
        super.onDestroy()
    }

    /**
     * Appends ranges imported from the gallery after the selected clip.
     */
    fun applyTrimRanges(ranges: List<VideoRecordRange>) {
        viewModel.addVideoRanges(ranges)
    }

    /**
     * A failed gallery import leaves the trimmer as it was.
     */
    fun onDiscard() {
        viewModel.onIdle()
    }

    /**
     * Cancelling the wait dialog cancels the running export, passing true.
     */
    override fun onCancel() {
        viewModel.cancelExport(true)
    }

    /**
     * Only the dialog is hidden here, and no message is shown for the reason.
     */
    override fun onError(reason: ErrorReason) {
        binding?.waitDialog?.visibility = View.GONE
    }

    /**
     * Back leaves the current sub-mode first (trim, reorder, transitions); from the timeline it
     * is handed to the host.
     */
    private fun onBackClicked() {
        // Trimmer is checked first, then thumbs, then transitions. Example: in reorder mode, back
        // discards the pending order and returns to idle. The host sees back only from the plain
        // timeline.
        when {
            viewModel.isTrimmerState() -> viewModel.cancelTrim()
            viewModel.isThumbsState() -> {
                viewModel.onReorderCancelled()
                viewModel.onIdle()
            }
            viewModel.isTransitionsState() -> viewModel.onIdle()
            else -> actionCallback?.onBackRequested()
        }
    }

    /**
     * Done applies the current sub-mode; from the timeline it starts the export.
     */
    private fun onDoneClicked() {
        // This mirrors onBackClicked in the same order. Example: in transitions mode, done applies
        // the chosen transition and returns to idle. Only the plain timeline starts the export.
        when {
            viewModel.isTrimmerState() -> viewModel.applyTrim()
            viewModel.isThumbsState() -> {
                viewModel.applyReorder()
                viewModel.onIdle()
            }
            viewModel.isTransitionsState() -> {
                viewModel.applyTransition()
                viewModel.onIdle()
            }
            else -> viewModel.onDoneClicked()
        }
    }

    private fun onActionClicked(action: TrimmerAction) {
        viewModel.applyAction(action)
    }

    private fun openGallery() {
        viewModel.pausePlayback()
        val result = viewModel.createGalleryLauncher(requireContext())
        // Only a RequestUi result launches the picker, and any other result leaves the screen
        // unchanged. The picked URIs go to the activity as an ADD_TO_TRIMMER import, if it
        // implements ImportCallback.
        if (result is ComponentResult.RequestUi) {
            viewModel.handleMediaResult(WeakReference(this), result.intent) { uris ->
                (activity as? ImportCallback)?.onImport(TrimmerMode.ADD_TO_TRIMMER, uris)
            }
        }
    }

    private fun setupViews(binding: VideoTrimmerBinding) {
        binding.waitDialog.setImageLoader(imageLoader)
        binding.cancelButton.setThrottledClickListener { onBackClicked() }
        binding.doneButton.setThrottledClickListener { onDoneClicked() }
        binding.playButton.setOnClickListener { viewModel.togglePlayback() }
        // The aspect button is shown only when more than one aspect exists, and each tap flips the
        // aspect list's visibility.
        binding.aspectButton.isVisible = viewModel.hasMultipleAspects()
        binding.aspectButton.setThrottledClickListener {
            binding.aspectsRecyclerView.isVisible = !binding.aspectsRecyclerView.isVisible
        }
        binding.actionButtonsRecyclerView.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = actionsAdapter
        }
        // The action list is submitted once here and never changes afterwards.
        actionsAdapter.submitList(viewModel.getTrimmerActions())
        binding.aspectsRecyclerView.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = aspectsAdapter
        }
        binding.transitionsRecyclerView.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = transitionsAdapter
        }
        binding.thumbsRecyclerView.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = thumbsAdapter
        }
        // Attaching the helper to the thumbs list enables drag-to-reorder there.
        reorderHelper.attachToRecyclerView(binding.thumbsRecyclerView)
    }

    private fun setupTimeline(binding: VideoTrimmerBinding) {
        // Thumbs are asked for over the whole source: each strip is offset by its clip's start.
        binding.timelineView.setShouldSetThumbsParamsDirectly(true)
        // Enabling video lets the timeline draw clip thumbnails.
        binding.timelineView.setVideoEnabled(true)
        binding.timelineView.setActionCallback(object : TimelineContainerView.ActionCallback {
            // The timeline's duration is the trim rule's minimum item duration, not the length of
            // the video.
            override val duration: Long
                get() = viewModel.trimRule.minItemDurationMs

            override fun formatTime(time: Long): String = viewModel.timelineDurationFormatter.format(time)

            // Only user moves seek. The same time is passed twice, and playback is paused first so
            // the player does not run away from the dragged position.
            override fun onPositionChanged(time: Long, isMultiTouch: Boolean, isMoved: Boolean) {
                if (isMoved) {
                    viewModel.pausePlayback()
                    viewModel.onVideoPositionChanged(time, time)
                }
            }

            override fun onRangeSelected(selectedRange: VideoRecordRange?) {
                viewModel.toggleSelectedRange(selectedRange)
            }

            override fun onTransitionSelected(data: TransitionData) {
                viewModel.openTransitions(data)
            }

            override fun onThumbClicked(thumb: TimelineVideoContainerView.ThumbParams) {
                viewModel.setTimelineThumbsParams(thumb)
            }

            override fun onActionStarted(mode: DragMode) {
                viewModel.pausePlayback()
            }

            // A changing range opens the thumbs mode for that range, while the finished range is
            // committed through updateVideoRange.
            override fun onRangeChanged(range: VideoRecordRange) {
                viewModel.openThumbs(range)
            }

            override fun onRangeFinished(range: VideoRecordRange) {
                viewModel.updateVideoRange(range)
            }

            override fun onAddVideoClicked() {
                openGallery()
            }
        })
    }

    private fun setupTrimmer(binding: VideoTrimmerBinding) {
        binding.trimmer.actionCallback = object : TrimmerView.ActionCallback {
            // Only user drags reach the view model, so positions pushed into the trimmer by the
            // playback observer are not sent back as edits.
            override fun onRangeChanged(videoPositionRangeMs: Range<Long>, videoPositionMs: Long, isByUser: Boolean) {
                if (isByUser) {
                    viewModel.updateTrimRange(videoPositionRangeMs, videoPositionMs, true)
                }
            }

            override fun onThumbParamsChanged(thumbParams: TrimmerView.ThumbParams) {
                viewModel.setTrimmerThumbsParams(thumbParams)
            }
        }
    }

    private fun observeViewModel(binding: VideoTrimmerBinding) {
        // Observers tied to the view lifecycle stop at onDestroyView, when the binding they
        // capture is cleared.
        val owner = viewLifecycleOwner
        // Each emission is a pair that is destructured, so ranges and transitions are redrawn
        // together.
        viewModel.videoRangesWithTransitions.observe(owner) { (ranges, transitions) ->
            binding.timelineView.setRangesAndTransitions(ranges, transitions)
        }
        viewModel.selectedRange.observe(owner) { range ->
            binding.timelineView.setSelectedRange(range)
        }
        viewModel.playbackPosition.observe(owner) { position ->
            binding.timelineView.setPlayerPosition(position)
            binding.trimmer.setPlayerPosition(position)
            binding.currentTimeText.text = viewModel.timelineDurationFormatter.format(position)
        }
        viewModel.playbackState.observe(owner) { state ->
            binding.playButton.isActivated = state == PlaybackState.PLAYING
            // The label is looked up on every state change. It reads pause while playing and play
            // otherwise.
            binding.root.findViewById<TextView>(R.id.trimPlayLabel).setText(
                if (state == PlaybackState.PLAYING) R.string.exo_controls_pause_description else R.string.exo_controls_play_description
            )
        }
        // The total time is the sum of all entries in durationList. Example: 1500 and 2500 ms are
        // formatted as 4000 ms.
        viewModel.durationResult.observe(owner) { result ->
            binding.totalTimeText.text = viewModel.timelineDurationFormatter.format(result.durationList.sum())
        }
        // Exactly one panel shows per state. Example: Thumbs shows the thumbs list and hint, and
        // hides the timeline, trimmer, transitions list and action buttons. With none of the
        // three, the timeline and action buttons show.
        viewModel.actionState.observe(owner) { action ->
            val isTrimmer = action is VideoTrimmerViewModel.Action.Trimmer
            val isThumbs = action is VideoTrimmerViewModel.Action.Thumbs
            val isTransitions = action is VideoTrimmerViewModel.Action.Transitions
            binding.trimmer.isVisible = isTrimmer
            binding.timelineView.isVisible = !isTrimmer && !isThumbs
            binding.thumbsRecyclerView.isVisible = isThumbs
            binding.thumbsHintText.isVisible = isThumbs
            binding.transitionsRecyclerView.isVisible = isTransitions
            binding.actionButtonsRecyclerView.isVisible = !isTrimmer && !isThumbs && !isTransitions
        }
        viewModel.aspects.observe(owner) { aspectsAdapter.submitList(it) }
        viewModel.transitions.observe(owner) { transitionsAdapter.submitList(it) }
        viewModel.reorderItems.observe(owner) { thumbsAdapter.submitList(it) }
        // consume() is read on each emission and only a non-null result is applied; the
        // thumbs-meta and error observers below follow the same rule.
        viewModel.trimmerParams.observe(owner) { value ->
            value.consume()?.let { binding.trimmer.setParams(it) }
        }
        viewModel.timelineThumbsMeta.observe(owner) { value ->
            value.consume()?.let { binding.timelineView.setThumbsMeta(it) }
        }
        viewModel.canAddMoreVideos.observe(owner) { binding.timelineView.setAddVideoActivated(it) }
        viewModel.exportResult.observe(owner, exportObserver)
        // The when over both ClipOperation values maps each failed operation to its own message.
        viewModel.clipOperationError.observe(owner) { value ->
            value.consume()?.let { operation ->
                val message = when (operation) {
                    VideoTrimmerViewModel.ClipOperation.DELETE -> R.string.err_trimmer_delete
                    VideoTrimmerViewModel.ClipOperation.SPLIT -> R.string.err_trimmer_split
                }
                showSnackbar(binding.root, message)
            }
        }
        viewModel.playbackError.observe(owner) { value ->
            value.consume()?.let { showSnackbar(binding.root, R.string.err_playback) }
        }
        // Each flow is collected in the view's lifecycle scope, so collection is cancelled when
        // the view is destroyed.
        owner.lifecycleScope.launch {
            viewModel.timelineThumbs.collect { binding.timelineView.setThumbs(it) }
        }
        owner.lifecycleScope.launch {
            viewModel.trimmerThumbs.collect { binding.trimmer.setThumbs(it) }
        }
    }

    companion object {
        /**
         * These keys link newInstance's bundle to the argument getters above.
         */
        private const val EXTRA_VIDEO_RANGES = "EXTRA_VIDEO_RANGES"
        private const val EXTRA_TRACK_DATA = "EXTRA_TRACK_DATA"
        private const val EXTRA_RETURN_TO_EDITOR = "EXTRA_RETURN_TO_EDITOR"
        private const val EXTRA_SESSION_RESTORE = "EXTRA_SESSION_RESTORE"

        /**
         * Every argument goes into the bundle, including a null trackData, which the trackData
         * getter then reads back as null.
         */
        internal fun newInstance(
            videoRangeList: VideoRangeList,
            trackData: TrackData?,
            returnToEditor: Boolean,
            isSessionRestore: Boolean
        ): VideoTrimmerFragment = VideoTrimmerFragment().apply {
            arguments = bundleOf(
                EXTRA_VIDEO_RANGES to videoRangeList,
                EXTRA_TRACK_DATA to trackData,
                EXTRA_RETURN_TO_EDITOR to returnToEditor,
                EXTRA_SESSION_RESTORE to isSessionRestore
            )
        }
    }
}
