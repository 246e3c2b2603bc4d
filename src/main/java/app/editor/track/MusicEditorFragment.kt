/*
 * Runs a music-editing screen over a fixed list of video ranges: it plays them on a SurfaceView,
 * draws music effects on a timeline, offers action buttons and records voice-overs. User input
 * reaches the shared view model through view callbacks, and the fragment redraws the views from
 * the view model's LiveData, events and thumbnail flow. Calls must come in this order: onCreate
 * hands the view model a weak fragment reference, and onViewCreated prepares the player, wires the
 * timeline, then subscribes observers. Leaving either commits or resets effects, then clears them
 * and pops the back stack.
 */
package app.editor.track

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.android.sdk.ve.timeline.music.widget.VoiceRecordingButton
import com.fenriro.android.sdk.ve.timeline.music.widget.VoiceRecordingControllerView
import com.fenriro.sdk.core.data.FileValidationResult
import com.fenriro.sdk.core.data.MediaLoader
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.extensions.getValidationMessage
import com.fenriro.sdk.core.ui.BaseLayoutFragment
import com.fenriro.sdk.core.ui.ItemSelectionListener
import com.fenriro.sdk.core.ui.ScreenComponent.ComponentResult
import com.fenriro.sdk.core.ui.extensions.showSnackbar
import com.fenriro.sdk.editor.info.VideoRangeList
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.editor.info.totalPlayDuration
import com.fenriro.sdk.player.PlayerError
import com.fenriro.sdk.editor.model.ResetAlertType
import com.fenriro.sdk.editor.model.EffectViewAdapter
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.TimelineEffect
import com.fenriro.sdk.veui.ui.PlaybackControllerView
import com.fenriro.sdk.veui.ui.widget.timeline.DragMode
import com.fenriro.sdk.veui.ui.widget.timeline.SelectionMode
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineVideoContainerView
import app.editor.actionbuttons.ActionButtonAdapter
import app.editor.R.layout as EditorLayouts
import app.editor.R.id as EditorViewIds
import app.editor.R.string as StringIds
import app.editor.timeline.music.MusicTimelineItem
import app.editor.timeline.state.EffectStatus
import app.timeline.editor.actions.EditorActionKind
import app.timeline.editor.actions.TimelineEffectEditorAction
import java.lang.ref.WeakReference
import java.util.ArrayList
import kotlin.math.roundToInt
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.qualifier.named

/**
 * Fragment songs edit screen.
 */
class MusicEditorFragment : BaseLayoutFragment(),
    ItemSelectionListener, EditVolumeBottomSheet.Callback {

    override val layoutId = EditorLayouts.fragment_timeline_editor

    /**
     * Koin's sharedViewModel resolves the instance from the host activity, so it can outlive this
     * fragment and its view. That is why the fragment is passed only as a WeakReference and the
     * player is released in onDestroyView.
     */
    private val viewModel: MusicEditorViewModel by sharedViewModel()

    /**
     * Built on first access, which happens on the main thread during view setup, so no lock is
     * needed. It throws if the fragment was not created with the EXTRA_VIDEO_RANGES argument that
     * newInstance writes.
     */
    private val videoRanges by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<VideoRangeList>("EXTRA_VIDEO_RANGES")
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    /**
     * Must be registered as a field initializer, before the fragment is created. A denied
     * permission does nothing, and a granted one takes the same path as an already-granted check
     * in the action adapter.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            viewModel.requestVoiceRecording()
        }
    }

    private val playbackCallback = object : PlaybackControllerView.Callback {
        override fun onDoneClick() {
            // Effects are saved before releaseEditor runs, because releaseEditor clears the music
            // effects.
            viewModel.saveEffects()
            releaseEditor()
        }

        override fun cancel() {
            // Cancel here, back press and the voice controller's cancel all call the same view
            // model method.
            viewModel.onActionButtonClicked()
        }

        override fun onPlayClick() {
            viewModel.togglePlayback()
        }
    }

    /**
     * Press and release of the record button map directly to beginning and finishing a recording
     * in the view model.
     */
    private val voiceRecordingButtonCallback = object : VoiceRecordingButton.Callback {
        override fun onRecordStart() {
            viewModel.beginVoiceRecording()
        }

        override fun onRecordStop() {
            viewModel.finishVoiceRecording()
        }
    }

    /**
     * Callbacks for the controller shown while or after recording; cancel shares the back-press
     * path.
     */
    private val voiceControllerCallback = object : VoiceRecordingControllerView.Callback {
        override fun onDone() {
            viewModel.discardVoiceRecording()
        }

        override fun cancel() {
            viewModel.onActionButtonClicked()
        }

        override fun reset() {
            viewModel.cancelVoiceRecording()
        }
    }

    /**
     * The adapter is created lazily on first use in setupTimeline. The click lambda dispatches on
     * the item's subtype, and because this `when` is a statement, item types not listed are
     * ignored.
     */
    private val actionButtonsAdapter: ActionButtonAdapter by lazy(LazyThreadSafetyMode.NONE) {
        ActionButtonAdapter(viewModel.actionItems, { actionItem ->
            when (actionItem) {
                is MusicTimelineItem.AddMusicEffectItem, is MusicTimelineItem.AddMusicTrackItem -> {
                    // Music effects and tracks are only requested when the view model accepts the
                    // current selection; otherwise the click has no effect.
                    if (viewModel.validateSelection()) {
                        applyEffectRequest(actionItem)
                    }
                }
                is MusicTimelineItem.AddVoiceRecordingItem -> {
                    // With RECORD_AUDIO already granted, recording is requested at once; otherwise
                    // the system prompt is shown and the launcher result decides.
                    if (ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        viewModel.requestVoiceRecording()
                    } else {
                        permissionLauncher.launch(android.Manifest.permission.RECORD_AUDIO)
                    }
                }
                is MusicTimelineItem.EditMusicTrackItem -> {
                    // Both editing sheets are shown in childFragmentManager under fixed tags, so
                    // they belong to this fragment.
                    EditTrackBottomSheet.newInstance().show(childFragmentManager, "EditTrackBottomSheet")
                }
                is MusicTimelineItem.MusicTrackEffectsItem -> {
                    EditTrackEqualizerDialog.newInstance().show(childFragmentManager, "EditEqualizerEffectsBottomSheet")
                }
                is MusicTimelineItem.DeleteMusicTrackItem -> viewModel.removeSelectedEffect()
            }
        })
    }

    /**
     * The track list is copied into an ArrayList, a type bundleOf can store. Any caller-side list
     * type is accepted.
     */
    companion object Factory {
        fun newInstance(videoRanges: VideoRangeList, audioData: List<TrackData>): MusicEditorFragment {
            return MusicEditorFragment().apply {
                arguments = bundleOf(
                    "EXTRA_VIDEO_RANGES" to videoRanges,
                    "EXTRA_AUDIO_DATA" to ArrayList(audioData)
                )
            }
        }
    }

    /**
     * Created enabled, so every back press on this screen is routed to the view model instead of
     * popping the fragment directly.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            viewModel.onActionButtonClicked()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is tied to this fragment's lifecycle, so it stops intercepting back presses
        // when the fragment is no longer started and is removed when it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.setHostFragment(
            WeakReference<Fragment>(this@MusicEditorFragment)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The player gets the layout's surface holder and a list copy of the ranges before the
        // timeline and observers are wired.
        viewModel.preparePlayer(
            requireView().findViewById<SurfaceView>(EditorViewIds.timelineEffectEditorSurfaceView).holder,
            videoRanges.data.toList()
        )

        setupTimeline()
        observeData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The same surface holder used in preparePlayer is handed back before the view model
        // itself is released.
        viewModel.releasePlayer(requireView().findViewById<SurfaceView>(EditorViewIds.timelineEffectEditorSurfaceView).holder)
        viewModel.release()
    }

    override fun onPause() {
        super.onPause()
        // Playback stops whenever the fragment leaves the foreground.
        viewModel.pausePlayback()
    }

    /**
     * The getter looks the view up on every read, so it is only valid while the view exists.
     */
    override val insetsTargets: Sequence<View>
        get() = sequenceOf(
            requireView().findViewById<ConstraintLayout>(EditorViewIds.timelineEffectEditorParentView)
        )

    /**
     * The sheet reports a percentage, and the view model takes a fraction: 75 becomes 0.75f.
     */
    override fun onVolumeChanged(volume: Int) {
        viewModel.setVolumeLevel(volume / 100f)
    }

    /**
     * Closing the volume sheet returns the screen to normal music editing, which the viewState
     * observer turns into showPlaybackControls.
     */
    override fun onDismissed() {
        viewModel.setViewState(MusicEditorViewModel.ViewState.EDIT_MUSIC)
    }

    /**
     * A rejected track is never added. The snackbar appears only when a message exists for that validation result.
     */
    override fun onItemSelected(track: TrackData) {
        // Tracks are checked against the minimum effect duration from config, the same value the
        // timeline uses as its effect duration.
        val validationResult =
            viewModel.trackValidator.validate(track.localUri, viewModel.config.minEffectDurationMs)
        if (validationResult != FileValidationResult.ACCEPTABLE) {
            val message = validationResult.getValidationMessage(requireContext())
            if (message != null) {
                showSnackbar(requireView().findViewById<CoordinatorLayout>(EditorViewIds.effectEditorParentView), message)
            }
            return
        }

        // Only tracks validated as ACCEPTABLE reach this point.
        addAudioTrack(track)
    }

    /**
     * This is the single exit path, used by Done, by exit without changes and by the reset dialog.
     * Effects are cleared before the fragment is popped.
     */
    private fun releaseEditor() {
        viewModel.clearMusicEffects()
        parentFragmentManager.popBackStack()
    }

    /**
     * This wires every timeline and control view. onTimelineReady is deliberately the last call,
     * so the view model is told only after callbacks, providers, count and total duration are set.
     */
    private fun setupTimeline() {
        // Koin's inject delegate resolves the qualified MediaLoader lazily, on first read of the
        // local.
        val timerAnimationProvider: MediaLoader by inject(named("voiceRecordTimerAnimationProvider"))
        requireView().findViewById<VoiceRecordingButton>(EditorViewIds.timelineEffectEditorVoiceRecordingBtn)
            .setTimerAnimationProvider(timerAnimationProvider)

        requireView().findViewById<TimelineContainerView>(EditorViewIds.timelineEffectEditorVideoTimelineView).setRangesAndTransitions(videoRanges.data)
        requireView().findViewById<TimelineContainerView>(EditorViewIds.timelineEffectEditorVideoTimelineView).setActionCallback(object :
            TimelineContainerView.ActionCallback {

            // Effects are always enabled, and the effect duration is re-read from config on every
            // access.
            override val isEffectsEnabled = true

            override val effectDuration: Long
                get() = viewModel.config.minEffectDurationMs

            override fun onEffectSelected(effect: TimelineEffect?) {
                // A safe cast: null, or an effect that is not an EditorMusicEffect, reaches the
                // view model as null.
                viewModel.selectEffect(effect as? EditorMusicEffect)
            }

            override fun resolveEffect(effect: TimelineEffect): TimelineEffect {
                // A hard cast: the timeline must pass only EditorMusicEffect instances here, and
                // any other type throws ClassCastException.
                return viewModel.updateEffect(effect as EditorMusicEffect)
            }

            override fun onEffectChanged(effect: TimelineEffect) {
                viewModel.commitEffect(effect as EditorMusicEffect)
            }

            override fun onRangeSelected(range: VideoRecordRange?) {
                // A null range is ignored. Selecting a range switches to EDIT_VIDEO_VOLUME, which
                // the viewState observer answers by showing the volume sheet.
                if (range != null) {
                    viewModel.setViewState(MusicEditorViewModel.ViewState.EDIT_VIDEO_VOLUME)
                }
            }

            override fun canSelectEffect(effect: TimelineEffect): Boolean {
                // Every effect may be selected.
                return true
            }

            override fun onThumbClicked(thumbParams: TimelineVideoContainerView.ThumbParams) {
                viewModel.requestThumbs(thumbParams, videoRanges.data)
            }

            override fun onActionStarted(mode: DragMode) {
                viewModel.onTimelineAction()
            }

            override fun formatTime(time: Long): String {
                return viewModel.timelineDurationFormatter.format(time)
            }

            override fun onPositionChanged(
                timestamp: Long,
                changed: Boolean,
                apply: Boolean
            ) {
                // toInt keeps only the low 32 bits, so a timestamp above Int.MAX_VALUE would wrap
                // to a negative position.
                viewModel.updatePosition(timestamp.toInt(), changed, apply)
            }
        })

        val timelineViewProvider: EffectViewAdapter by inject(named("musicEffectTimelineViewProvider"))
        requireView().findViewById<TimelineContainerView>(EditorViewIds.timelineEffectEditorVideoTimelineView)
            .setTimelineViewProvider(timelineViewProvider)

        requireView().findViewById<TimelineContainerView>(EditorViewIds.timelineEffectEditorVideoTimelineView).setTimelineCount(viewModel.config.timelineCount)
        // The timeline spans the summed play duration of all video ranges.
        requireView().findViewById<TimelineContainerView>(EditorViewIds.timelineEffectEditorVideoTimelineView).setTotalDuration(videoRanges.data.totalPlayDuration())

        requireView().findViewById<PlaybackControllerView>(EditorViewIds.playbackView).callback = playbackCallback
        requireView().findViewById<VoiceRecordingButton>(EditorViewIds.timelineEffectEditorVoiceRecordingBtn).callback = voiceRecordingButtonCallback
        requireView().findViewById<VoiceRecordingControllerView>(EditorViewIds.voiceRecordingControllerView).callback = voiceControllerCallback
        requireView().findViewById<RecyclerView>(EditorViewIds.timelineEffectEditorActionButtonsRecyclerView).adapter = actionButtonsAdapter

        viewModel.onTimelineReady()
    }

    private fun observeData() {
        viewModel.playing.observe(viewLifecycleOwner) { playing ->
            requireView().findViewById<PlaybackControllerView>(EditorViewIds.playbackView).setPlayActivated(playing)
        }

        // Each event is consumed once, and a null from consume skips the snackbar. The None error
        // maps to the initializer message, while Failure and Effects share the playback message.
        viewModel.playerErrors.observe(viewLifecycleOwner) { event ->
            event?.consume()?.let { error ->
                val resId = when (error) {
                    is PlayerError.None -> StringIds.err_editor_player_initializer
                    is PlayerError.Failure, is PlayerError.Effects -> StringIds.err_playback
                }
                val message = getString(resId)
                showSnackbar(requireView().findViewById<CoordinatorLayout>(EditorViewIds.effectEditorParentView), message)
            }
        }

        // Each view state maps to one layout mode, and any state not listed leaves the views
        // unchanged.
        viewModel.viewState.observe(viewLifecycleOwner) { state ->
            when (state) {
                MusicEditorViewModel.ViewState.EDIT_MUSIC -> showPlaybackControls()
                MusicEditorViewModel.ViewState.STOP_VOICE_RECORDING -> showVoiceRecordingControls()
                MusicEditorViewModel.ViewState.START_VOICE_RECORDING -> showVoiceRecordingMode()
                MusicEditorViewModel.ViewState.EDIT_VIDEO_VOLUME -> showVolumeDialog()
                else -> Unit
            }
        }

        viewModel.playerPosition.observe(viewLifecycleOwner) { position ->
            requireView().findViewById<TimelineContainerView>(EditorViewIds.timelineEffectEditorVideoTimelineView).setPlayerPosition(position.toLong())
        }

        viewModel.thumbsMeta.observe(viewLifecycleOwner) { data ->
            data?.let {
                requireView().findViewById<TimelineContainerView>(EditorViewIds.timelineEffectEditorVideoTimelineView).setThumbsMeta(
                    it
                )
            }
        }

        // launchWhenStarted suspends collection while the view lifecycle is below STARTED and
        // cancels it when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.thumbsFlow.collect { thumbs ->
                requireView().findViewById<TimelineContainerView>(EditorViewIds.timelineEffectEditorVideoTimelineView).setThumbs(thumbs)
            }
        }

        // With unsaved changes the user must confirm a reset; otherwise the editor closes at once.
        viewModel.exitEvent.observe(viewLifecycleOwner) { event ->
            event?.consume()?.let {
                if (viewModel.hasChanges()) {
                    showResetEffectsDialog()
                } else {
                    releaseEditor()
                }
            }
        }

        // While recording, the in-progress effect is appended to the stored effects for display
        // only. Once recording stops, only the stored list is drawn. orEmpty covers a LiveData
        // with no value yet.
        viewModel.voiceRecordingEvent.observe(viewLifecycleOwner) { event ->
            event?.consume()?.let { status ->
                requireView().findViewById<VoiceRecordingButton>(EditorViewIds.timelineEffectEditorVoiceRecordingBtn).setRecording(status.isRecording)
                if (status.isRecording) {
                    requireView().findViewById<TimelineContainerView>(EditorViewIds.timelineEffectEditorVideoTimelineView).setEffectsInfo2(viewModel.musicEffects.value.orEmpty() + status.effect)
                } else {
                    requireView().findViewById<TimelineContainerView>(EditorViewIds.timelineEffectEditorVideoTimelineView).setEffectsInfo2(viewModel.musicEffects.value.orEmpty())
                }
            }
        }

        viewModel.musicEffects.observe(viewLifecycleOwner) { trackList ->
            requireView().findViewById<TimelineContainerView>(EditorViewIds.timelineEffectEditorVideoTimelineView).setEffectsInfo2(trackList)
            // Every action button is shown only when at least one track exists.
            actionButtonsAdapter.showAll = trackList.isNotEmpty()
        }

        viewModel.selectedEffect.observe(viewLifecycleOwner) { effect ->
            requireView().findViewById<TimelineContainerView>(EditorViewIds.timelineEffectEditorVideoTimelineView).setSelectedEffect(effect)
            // The enabled actions follow the selected effect and are recomputed on each selection
            // change, including deselection.
            actionButtonsAdapter.updateEnabledActions(viewModel.getActionsForEffect(effect))
        }

        // The redo flag drives only the adapter's first action.
        viewModel.canRedo.observe(viewLifecycleOwner) { canRedo ->
            actionButtonsAdapter.setFirstActionEnabled(canRedo)
        }

        viewModel.errors.observe(viewLifecycleOwner) { event ->
            event?.consume()?.let { action ->
                this.showVoiceRecordingError(action)
            }
        }

        // The fraction is truncated to a percent, so 0.567 shows as 56, while showVolumeDialog
        // rounds the same value to 57.
        viewModel.volumeLevel.observe(viewLifecycleOwner) { uiVolume ->
            val videoVolumeLevelInfo = getString(
                StringIds.edit_track_volume_percent,
                (uiVolume * 100).toInt()
            )
            requireView().findViewById<TimelineContainerView>(EditorViewIds.timelineEffectEditorVideoTimelineView).setVideoVolumeString(
                videoVolumeLevelInfo
            )
        }
    }

    /**
     * This restores normal editing: playback controls visible and opaque, recording controls gone,
     * action buttons shown, record button reset and hidden, timeline touch re-enabled in MULTI
     * selection.
     */
    private fun showPlaybackControls() {
        requireView().findViewById<PlaybackControllerView>(EditorViewIds.playbackView).visibility = View.VISIBLE
        requireView().findViewById<PlaybackControllerView>(EditorViewIds.playbackView).setPlayVisible(true)
        requireView().findViewById<PlaybackControllerView>(EditorViewIds.playbackView).setCancelDoneVisible(true)
        requireView().findViewById<PlaybackControllerView>(EditorViewIds.playbackView).animate().alpha(1f)

        requireView().findViewById<VoiceRecordingControllerView>(EditorViewIds.voiceRecordingControllerView).visibility = View.GONE

        requireView().findViewById<FrameLayout>(EditorViewIds.timelineEffectEditorActionButtonsContainer).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(EditorViewIds.timelineEffectEditorActionButtonsRecyclerView).animate().alpha(1f)

        requireView().findViewById<VoiceRecordingButton>(EditorViewIds.timelineEffectEditorVoiceRecordingBtn).reset()
        requireView().findViewById<FrameLayout>(EditorViewIds.timelineEffectEditorVoiceRecordingContainer).visibility = View.GONE

        requireView().findViewById<TimelineContainerView>(EditorViewIds.timelineEffectEditorVideoTimelineView).setEnabledTouch(true)
        requireView().findViewById<TimelineContainerView>(EditorViewIds.timelineEffectEditorVideoTimelineView).animate().alpha(1f)
        requireView().findViewById<TimelineContainerView>(EditorViewIds.timelineEffectEditorVideoTimelineView).setMode(SelectionMode.MULTI)
    }

    /**
     * With no LiveData value yet, the view model's videoVolume is used instead; 0.8 opens the
     * sheet at 80.
     */
    private fun showVolumeDialog() {
        val volumeLevel = viewModel.volumeLevel.value ?: viewModel.videoVolume
        EditVolumeBottomSheet.newInstance((volumeLevel * 100).roundToInt()).show(childFragmentManager, "EditVolumeBottomSheet")
    }

    /**
     * After recording stops, apply and reset are enabled. The recording container goes INVISIBLE,
     * which keeps its layout space unlike GONE, and timeline touch stays disabled until normal
     * mode returns.
     */
    private fun showVoiceRecordingControls() {
        requireView().findViewById<VoiceRecordingControllerView>(EditorViewIds.voiceRecordingControllerView).visibility = View.VISIBLE
        requireView().findViewById<VoiceRecordingControllerView>(EditorViewIds.voiceRecordingControllerView).setApplyEnabled(true)
        requireView().findViewById<VoiceRecordingControllerView>(EditorViewIds.voiceRecordingControllerView).setResetEnabled(true)
        requireView().findViewById<PlaybackControllerView>(EditorViewIds.playbackView).setPlayVisible(true)

        requireView().findViewById<FrameLayout>(EditorViewIds.timelineEffectEditorVoiceRecordingContainer).visibility = View.INVISIBLE
        requireView().findViewById<TimelineContainerView>(EditorViewIds.timelineEffectEditorVideoTimelineView).setEnabledTouch(false)
    }

    /**
     * During recording, play, cancel/done and the action buttons are hidden, apply and reset are
     * disabled, and timeline touch is off. The selection is cleared and the timeline is put in
     * SINGLE mode.
     */
    private fun showVoiceRecordingMode() {
        requireView().findViewById<PlaybackControllerView>(EditorViewIds.playbackView).setPlayVisible(false)
        requireView().findViewById<PlaybackControllerView>(EditorViewIds.playbackView).setCancelDoneVisible(false)
        requireView().findViewById<FrameLayout>(EditorViewIds.timelineEffectEditorActionButtonsContainer).visibility = View.GONE

        requireView().findViewById<VoiceRecordingControllerView>(EditorViewIds.voiceRecordingControllerView).visibility = View.VISIBLE
        requireView().findViewById<VoiceRecordingControllerView>(EditorViewIds.voiceRecordingControllerView).setApplyEnabled(false)
        requireView().findViewById<VoiceRecordingControllerView>(EditorViewIds.voiceRecordingControllerView).setResetEnabled(false)

        requireView().findViewById<FrameLayout>(EditorViewIds.timelineEffectEditorVoiceRecordingContainer).visibility = View.VISIBLE
        requireView().findViewById<TimelineContainerView>(EditorViewIds.timelineEffectEditorVideoTimelineView).setEnabledTouch(false)
        requireView().findViewById<TimelineContainerView>(EditorViewIds.timelineEffectEditorVideoTimelineView).setSelectedEffect(null)

        requireView().findViewById<TimelineContainerView>(EditorViewIds.timelineEffectEditorVideoTimelineView).setMode(SelectionMode.SINGLE)
    }

    /**
     * Only the allow branch acts, by resetting effects and then leaving. Declining keeps the user
     * in the editor.
     */
    private fun showResetEffectsDialog() {
        viewModel.confirmationDialogProvider.show(
            childFragmentManager,
            ResetAlertType.RESET_EFFECTS,
            onAllow = {
                viewModel.resetEffects()
                releaseEditor()
            })
    }

    /**
     * A null track is ignored.
     */
    private fun addAudioTrack(track: TrackData?) {
        if (track != null) {
            viewModel.addToTrackList(track)
        }
    }

    /**
     * Playback is stopped before the dialog opens. A RequestUi result launches the picker and
     * feeds its pick back through onItemSelected, so picked tracks are validated too. A Content
     * result is validated directly, and any other result does nothing.
     */
    private fun applyEffectRequest(action: TimelineEffectEditorAction) {
        viewModel.setPlaying(false)
        val dialogResult = viewModel.createActionDialog(
            requireContext(),
            action
        )
        if (dialogResult is ComponentResult.RequestUi) {
            viewModel.launchTrackPicker(
                WeakReference<Fragment>(this),
                dialogResult.intent
            ) { result ->
                onItemSelected(result)
            }
        } else if (dialogResult is ComponentResult.Content) {
            onItemSelected(dialogResult.content)
        }
    }

    /**
     * Maps each status or action kind to a message. Durations are shown in seconds, so
     * minTrackDurationMs 2500 becomes 2.5, and any unlisted kind falls back to an empty message.
     */
    private fun showVoiceRecordingError(action: EditorActionKind) {
        val message = when (action) {
            EffectStatus.Empty -> getString(StringIds.error_track_limit, viewModel.config.maxTrackCount)
            EffectStatus.Idle -> getString(StringIds.error_voice_recording_delete_file)
            EffectStatus.Failed -> getString(StringIds.internal_error)
            EffectStatus.Loading -> getString(StringIds.error_voice_recording_start)
            EffectStatus.Ready -> getString(
                StringIds.error_invalid_duration_voice_recording,
                viewModel.config.minTrackDurationMs / 1000f
            )
            EditorActionKind.Undo -> getString(StringIds.error_no_space)
            EditorActionKind.Redo -> getString(
                StringIds.error_invalid_duration_music_track,
                viewModel.config.minTrackDurationMs / 1000f
            )
            else -> ""
        }
        showSnackbar(requireView().findViewById<CoordinatorLayout>(EditorViewIds.effectEditorParentView), message)
    }
}
