/*
 * Runs the camera screen. It sets up the overlay's buttons and providers, connects them to a
 * CameraViewModel taken from the activity's scope, and sends the view model's LiveData back to the
 * overlay. onViewCreated attaches the fragment, sets up the surface, applies any launch track,
 * configures the overlay and only then starts observing. onResume starts the preview, onPause
 * stops it and onDestroyView releases capture. Recording runs through OverlayActions: the overlay
 * starts it with onTimerReset and ends it with getCurrentRecordingState, and onDone gives the
 * session's segments to the activity's OnActionCallback.
 */
package com.fenriro.sdk.camera.viewmodel

import android.content.ComponentCallbacks
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.os.bundleOf
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import com.fenriro.sdk.camera.R
import com.fenriro.sdk.ar.handler.CameraStateListener
import com.fenriro.sdk.ar.handler.PipConfig
import com.fenriro.sdk.ar.handler.Ticker
import com.fenriro.sdk.ar.handler.TimerControl
import com.fenriro.sdk.ar.handler.TimerEntry
import com.fenriro.sdk.ar.handler.TimerNavigator
import com.fenriro.sdk.ar.handler.TimerSource
import com.fenriro.sdk.cameraui.ui.widget.CameraOverlayView
import com.fenriro.sdk.cameraui.ui.widget.TimeLineRecorderView
import com.fenriro.sdk.core.data.DurationFormat
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.ActionHandler
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.media.TrimmerMode
import com.fenriro.sdk.core.media.ViewAnimator
import com.fenriro.sdk.core.media.source.MediaSource
import com.fenriro.sdk.core.media2.MediaInfo
import com.fenriro.sdk.core.effect.CheckableArEffect
import com.fenriro.sdk.core.ui.EffectsAdapter
import com.fenriro.sdk.core.ui.ItemSelectionListener
import com.fenriro.sdk.core.ui.ScreenComponent.ComponentResult
import com.fenriro.sdk.core.ui.extensions.showToast
import com.fenriro.sdk.core.ui.widget.TitledImageView
import com.fenriro.sdk.pip.settings.PipSettingsFragment
import com.fenriro.sdk.session.SessionType
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.UUID
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getStateViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.Qualifier

/**
 * Implements TimerNavigator and ItemSelectionListener, so timer entries and picked audio tracks
 * come back through showTimer and onItemSelected.
 */
class CameraFragment : Fragment(), TimerNavigator, ItemSelectionListener {

    /**
     * What the hosting activity does for the camera screen.
     */
    interface OnActionCallback {
        /**
         * onDone calls this when isCaptureEnabled is false, with every recorded segment and the
         * selected track, or null when there is none.
         */
        fun onVideosRecorded(videos: List<MediaInfo>, trackData: TrackData?)
        /**
         * onDone calls this instead of onVideosRecorded when isCaptureEnabled is true, with the
         * same list and track.
         */
        fun showVideoTrimmer(videos: List<MediaInfo>, trackData: TrackData?)
        /**
         * Reached only through the Close button's ViewClickHandler, and only while the screen is
         * in normal mode.
         */
        fun onClose()
        /**
         * Receives each recording-state value, so it gets true while the view model reports
         * recording.
         */
        fun setScreenAlwaysOn(isEnabled: Boolean)
        /**
         * Called once on every onViewCreated, after the overlay is set up and observed.
         */
        fun showVideoContainer()
        fun setProgress(active: Boolean)
    }

    /**
     * Read again from the arguments on each access, so it always reflects the bundle set by
     * newInstance; null when no config was passed.
     */
    private val pipConfig: PipConfig?
        get() = arguments?.getParcelable(ARG_PIP_CONFIG)

    // Shared with the hands-free sheet and the PiP settings, which take it from the activity's
    // store as this does (getStateViewModel kept it in the fragment's own store).
    internal val viewModel: CameraViewModel by sharedViewModel {
        // Passes the PiP video's Uri, or Uri.EMPTY without a PiP config; the parameters only count
        // when the activity's store has no instance yet.
        parametersOf(pipConfig?.video ?: Uri.EMPTY)
    }

    /**
     * Looked up through requireView on every access, so it throws before onCreateView and after
     * onDestroyView.
     */
    private val overlay: CameraOverlayView
        get() = requireView().findViewById(R.id.cameraOverlayView)

    /**
     * Null when the host activity doesn't implement OnActionCallback; every caller uses ?., so
     * those actions are then skipped.
     */
    private fun actionCallback(): OnActionCallback? = activity as? OnActionCallback

    /**
     * Falls back to NEW_SESSION when the argument is missing or of another type; onViewCreated and
     * onResume both branch on it.
     */
    internal fun sessionType(): SessionType =
        arguments?.getSerializable(ARG_SESSION_TYPE) as? SessionType ?: SessionType.NEW_SESSION

    // Applies the chosen effects again, e.g. after the overlay reloads.
    internal fun applyArEffect() {
        viewModel.restoreEffects()
    }

    fun addAudioTrack(uri: Uri?) {
        // A null uri is passed on as null; otherwise the track gets a fresh random id and the
        // uri's last path segment as title, or an empty title when there is none.
        viewModel.applyTrack(uri?.let { TrackData(UUID.randomUUID(), it.lastPathSegment.orEmpty(), it) })
    }

    // The audio browser opened from the music button hands its track here.
    override fun onItemSelected(item: TrackData) {
        viewModel.applyTrack(item)
    }

    // The gallery screen hands its picks to the activity (ImportCallback) itself.
    private fun openGallery() {
        // Only a RequestUi result opens anything; the fragment is held weakly, and the completion
        // lambda is empty.
        val request = viewModel.createGalleryRequest(requireContext(), TrimmerMode.NORMAL)
        if (request is ComponentResult.RequestUi) viewModel.handleMediaResult(WeakReference(this), request.intent) {}
    }

    private fun openMusic() {
        // The selected track goes with the request; the picked track returns through
        // onItemSelected, the same path the ItemSelectionListener uses.
        val request = viewModel.createMusicTrackRequest(requireContext(), viewModel.getSelectedTrack())
        if (request is ComponentResult.RequestUi) viewModel.handleMusicResult(WeakReference(this), request.intent, ::onItemSelected)
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_camera, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attached before any other setup call; the weak reference keeps the view model from
        // holding the fragment alive.
        viewModel.attachHost(WeakReference(this))
        // The same SurfaceView is looked up twice: once here for camera output, once for the touch
        // listener.
        viewModel.setupCamera(view.findViewById<SurfaceView>(R.id.cameraSurfaceView))
        // Touches on the camera picture go to the effect.
        view.findViewById<SurfaceView>(R.id.cameraSurfaceView).setOnTouchListener(viewModel.getTouchListener())
        // A track from newInstance is applied before setupOverlay, which reads getMaxDurationMs
        // for the time line.
        arguments?.getParcelable<TrackData>(ARG_AUDIO_TRACK)?.let { viewModel.applyTrack(it) }
        viewModel.setupMasks()
        // setupOverlay runs before observeViewModel, so the observers push state into an overlay
        // whose flags and providers are already set.
        setupOverlay(overlay)
        observeViewModel(overlay)
        // For a restored session, updateCurrentSession waits until the view has been laid out.
        if (sessionType() == SessionType.RESTORED_SESSION) view.doOnLayout { viewModel.updateCurrentSession() }
        actionCallback()?.showVideoContainer()
        // The savedInstanceState check keeps PiP settings from opening again when the fragment is
        // recreated, since the child fragment manager restores a dialog that was open.
        if (pipConfig?.openPipSettings == true && savedInstanceState == null) {
            showPipSettings()
        }
        if (viewModel.shouldShowDraftsHint()) {
            // Posted so the popup is built after the current message, once the view is attached
            // and laid out.
            view.post { showDraftsHint(view) }
        }
    }

    override fun onResume() {
        super.onResume()
        // The remaining time is refreshed before the preview starts; the flag is true only for
        // NEW_SESSION.
        viewModel.updateAvailableRecordingTime()
        viewModel.startCameraPreview(sessionType() == SessionType.NEW_SESSION)
    }

    override fun onPause() {
        // The preview is stopped before super.onPause, the reverse of onResume.
        viewModel.stopCameraPreview()
        super.onPause()
    }

    override fun onDestroyView() {
        // Capture is released while the view still exists, before super.onDestroyView.
        viewModel.releaseCapture()
        super.onDestroyView()
    }

    /**
     * Keeps the view model and the overlay on the same TimerEntry.
     */
    override fun showTimer(entry: TimerEntry) {
        viewModel.setTimerState(entry)
        overlay.setTimerState(entry)
    }

    /**
     * Only DialogFragments are shown, in the child fragment manager; any other Fragment is
     * ignored.
     */
    override fun showDialog(dialogFragment: Fragment, tag: String) {
        (dialogFragment as? androidx.fragment.app.DialogFragment)?.show(childFragmentManager, tag)
    }

    private fun showDraftsHint(view: View) {
        // The popup is anchored to the gallery button inside the fragment's root, which must be a
        // ViewGroup or the cast throws.
        val anchor = overlay.findViewCached<View>(R.id.cameraOverlayGalleryBtn)
        viewModel.getDraftsPopUpManager().createPopup(view as ViewGroup, anchor)
        // Reported after the popup has been created.
        viewModel.onDraftsHintShown()
    }

    private fun showPipSettings() {
        // Shown in the child fragment manager under the tag "PipSettings".
        PipSettingsFragment.create().show(childFragmentManager, "PipSettings")
    }

    // Done: the recorded segments go to the trimmer when the config asks for it, else to the editor.
    @JvmName("onDone")
    internal fun onDone() {
        // Returns with nothing done when no segment is recorded; for example, two segments and no
        // track send a two-item list and null to the chosen callback.
        val videos = viewModel.getRecordingSession().getVideos()
        if (videos.isEmpty()) return
        val track = viewModel.getSelectedTrack()
        if (viewModel.isCaptureEnabled()) {
            actionCallback()?.showVideoTrimmer(videos, track)
        } else {
            actionCallback()?.onVideosRecorded(videos, track)
        }
    }

    private fun setupOverlay(overlay: CameraOverlayView) {
        // All support flags are set before updateButtonsVisibility, so visibility is decided from
        // the full set.
        val config = viewModel.getCameraConfig()
        overlay.setSupportsFlashlight(viewModel.isFlashlightAvailable())
        overlay.setSupportsMuteMic(config.supportsMuteMic)
        overlay.setSupportsMultiRecords(config.supportsMultiRecords)
        overlay.setSupportsSpeedRecording(config.supportsSpeedRecording)
        overlay.setSupportsExternalMusic(config.supportsExternalMusic)
        overlay.setSupportsSwitchFacing(config.supportsSwitchFacing)
        overlay.setSupportsGallery(config.supportsGallery)
        overlay.setSupportsColorEffects(config.hasColorEffectsAssetsPath())
        overlay.setSupportsPip(viewModel.isPipEnabled())
        overlay.setTakePhotoOnTap(config.takePhotoOnTap)
        overlay.setSupportsMasks(config.hasMasksAssetsPath)
        overlay.setTimerStateProvider(viewModel.getTimerStateProvider())
        overlay.updateButtonsVisibility()
        // The time line is scaled to the current maximum length; observeViewModel sets it again
        // when the track changes.
        overlay.setTimeLineMode(TimeLineRecorderView.TimeLineMode(viewModel.getMaxDurationMs()))
        overlay.setTimerActionProvider(viewModel.getTimerActionProvider())
        // Each provider is resolved from Koin at once, with this fragment as ComponentCallbacks;
        // only the image loader gets a parameter, the fragment itself.
        overlay.setImageLoader(LazyKoinLookupImageLoader(this, null) { parametersOf(this) }.invoke())
        overlay.setRecordingAnimationProvider(LazyKoinLookupCameraState(this, null, null).invoke())
        overlay.setTimerAnimationProvider(LazyKoinLookupTimerSource(this, null, null).invoke())
        overlay.setTimerUpdateProvider(LazyKoinLookupTicker(this, null, null).invoke())
        overlay.setActionPerIntervalHandler(object : ActionHandler {
            // Interval work runs only while the camera is open, with a null value counting as
            // closed, and while checkMaxDuration passes.
            override fun isEnabled(): Boolean = viewModel.getCameraOpened().value == true && viewModel.checkMaxDuration()

            override fun onActionPerInterval(timeMs: Long) {
                // Each interval refreshes the remaining recording time.
                viewModel.updateAvailableRecordingTime()
            }
        })
        overlay.findViewCached<View>(R.id.cameraOverlayFlashlightBtn).setOnClickListener { viewModel.toggleFlash() }
        overlay.findViewCached<View>(R.id.cameraOverlaySwitchBtn).setOnClickListener { viewModel.toggleCameraFacing() }
        overlay.findViewCached<View>(R.id.cameraOverlayMuteMicBtn).setOnClickListener { viewModel.toggleMuteMic() }
        overlay.findViewCached<View>(R.id.cameraOverlayDeleteLastBtn).setOnClickListener {
            // The view model drops the last segment and the overlay drops its marked entry, so the
            // two stay in step.
            viewModel.removeLastVideo()
            overlay.removeMarkedTimeLineEntry()
        }
        overlay.findViewCached<View>(R.id.cameraOverlayNextBtn).setOnClickListener { onDone() }
        overlay.findViewCached<View>(R.id.cameraOverlayPipBtn).setOnClickListener { showPipSettings() }
        overlay.findViewCached<View>(R.id.cameraOverlayGalleryBtn).setOnClickListener { openGallery() }
        overlay.getMusicIconView().setOnClickListener { openMusic() }
        // Close runs the activity's onClose through ViewClickHandler, which first leaves any panel
        // or picker that is open.
        overlay.findViewCached<View>(R.id.cameraOverlayCloseView).setOnClickListener(
            ViewClickHandler({ actionCallback()?.onClose() }, this)
        )
        // EmptyAction does nothing, so the click only switches to the speed options mode.
        overlay.findViewCached<View>(R.id.cameraOverlaySpeedBtn).setOnClickListener(
            SpeedOptionsClickHandler(EmptyAction, this)
        )
        overlay.findViewCached<TitledImageView>(R.id.cameraOverlayTimerBtn).let { button ->
            button.setOnClickListener {
                // Passes the current timer state, which may be null, together with the button
                // itself.
                viewModel.getTimerActionProvider().setTimerView(this, viewModel.getTimerState().value, button)
            }
        }
        // OverlayActions holds no state of its own and reads everything from the view model.
        overlay.setActionCallback(OverlayActions())
        // The masks button opens the masks panel; a picked mask is applied (a cloud one after its download).
        overlay.findViewCached<View>(R.id.cameraOverlayMasksBtn).setOnClickListener { viewModel.toggleEditorMode(CameraMode.TOGGLE_MASKS) }
        // The colour button opens the same panel with the colour filters; a picked one is applied.
        overlay.findViewCached<View>(R.id.cameraOverlayColorEffectsBtn).setOnClickListener {
            viewModel.toggleEditorMode(CameraMode.TOGGLE_COLOR_EFFECTS)
        }
        overlay.setCheckedEffectActionCallback(object : EffectsAdapter.OnEffectClickListener {
            // An effect whose type id is 1000 is applied directly; any other is only selected.
            override fun onEffectClick(effect: CheckableArEffect) =
                if (effect.arEffect.typeId == 1000) viewModel.applyEffect(effect) else viewModel.selectEffect(effect)
            // A click at a position always selects, whatever the effect's type.
            override fun onEffectClickAt(effect: CheckableArEffect, position: Int) = viewModel.selectEffect(effect)
        })
    }

    private fun observeViewModel(overlay: CameraOverlayView) {
        // Every observer is tied to the view's lifecycle, so it ends with the view and doesn't
        // pile up when the view is recreated.
        val owner = viewLifecycleOwner
        viewModel.getFlashEnabled().observe(owner) { overlay.setFlashlightActive(it) }
        viewModel.getMicMuted().observe(owner) { overlay.setMuteMicEnabled(it) }
        viewModel.getCameraFacing().observe(owner) { overlay.setCameraFacing(it) }
        // fromSpeed turns a factor with no matching entry into X1.
        viewModel.getSpeedLiveData().observe(owner) { overlay.setSpeed(PlaybackSpeed.fromSpeed(it)) }
        // Masks, filter lists and mode changes all redraw the panel through showEffects, which
        // picks the list from the current mode.
        viewModel.getMasks().observe(owner) { showEffects(overlay) }
        viewModel.getCheckableEffects().observe(owner) { showEffects(overlay) }
        viewModel.getModeLiveData().observe(owner) {
            // The overlay state is set before the panel is redrawn for the new mode.
            overlay.setState(it)
            showEffects(overlay)
        }
        viewModel.getRecordingProgress().observe(owner) { overlay.setVideoRecordingProgress(it) }
        // The activity is asked to keep the screen on only while this value is true.
        viewModel.getRecordingState().observe(owner) { actionCallback()?.setScreenAlwaysOn(it) }
        viewModel.getVideoDurations().observe(owner) { event ->
            event.consume()?.let { overlay.setVideoDurations(it) }
        }
        viewModel.getRecordingLimitEvents().observe(owner) { event ->
            event.consume()?.let { overlay.setVideoRecordingLimitReached(it) }
        }
        // A track picked or removed changes the maximum length, and the strip's scale with it.
        viewModel.getTrackLiveData().observe(owner) {
            overlay.setTrackName(it?.title)
            overlay.setTimeLineMode(TimeLineRecorderView.TimeLineMode(viewModel.getMaxDurationMs()))
        }
        viewModel.getColorEffectEvents().observe(owner) { overlay.setColorEffectApplied(it.value) }
        // A timer chosen in the hands-free sheet is the overlay's countdown.
        viewModel.getTimerState().observe(owner) { overlay.setTimerState(it) }
        // The hands-free sheet's stop position starts recording as a press would, countdown first.
        viewModel.getStopPositionEvents().observe(owner) { event ->
            event.consume()?.let { overlay.startRecordingOnTouch() }
        }
        // Effect errors (the effects cloud unreachable, a failed download) are told to the user.
        viewModel.getCameraErrorEvents().observe(owner) { event ->
            event.consume()?.let {
                // An IOException shows the network message; any other error shows its own message,
                // or the unknown-error text when it has none.
                requireContext().showToast(
                    if (it is IOException) getString(R.string.exception_msg_network_unavailable)
                    else it.message ?: getString(R.string.exception_msg_unknown_error)
                )
            }
        }
    }

    // The effects panel lists the colour filters in the colour mode, else the masks.
    private fun showEffects(overlay: CameraOverlayView) = overlay.setEffects(
        (if (viewModel.getModeLiveData().value == CameraMode.TOGGLE_COLOR_EFFECTS) viewModel.getCheckableEffects()
        else viewModel.getMasks()).value.orEmpty(), false
    )

    /**
     * Answers the overlay's questions about recording and forwards its events to the view model;
     * onTimerReset starts a take and getCurrentRecordingState ends it.
     */
    private inner class OverlayActions : CameraOverlayView.ActionCallback {
        // A stop tap before the shortest segment waits until it is reached (real ms, at the recording speed).
        override fun getDurationForInterval(progress: Int): Long = viewModel.getRemainingMinDurationMs(progress)

        // Returning null means no gallery popup is offered.
        override fun createGalleryPopup(parent: View, anchor: View): PopupWindow? = null

        override fun onRecordingCancelled() {
            viewModel.stopVideoRecording()
        }

        override fun onSpeedSelected(speed: PlaybackSpeed) {
            // The speed is stored first, then the remaining time is refreshed against it.
            viewModel.setSpeed(speed.speed)
            viewModel.updateAvailableRecordingTime()
        }

        override fun onGalleryItemSelected(resource: MediaSource) {
            // Both gallery callbacks import the resource's Uri the same way.
            viewModel.importVideo(resource.sourceUri)
        }

        override fun onOverlayPreDraw() {}

        override fun onGalleryResourceClicked(resource: MediaSource) {
            viewModel.importVideo(resource.sourceUri)
        }

        // The overlay calls this when a recording ends: release, second press or limit reached.
        override fun getCurrentRecordingState(): RecordingState? {
            // Stops first and then reads the flag, so the result is STOPPED unless the recording
            // state still reads true.
            viewModel.stopRecording()
            return recordingState()
        }

        // Recording is allowed only while checkMaxDuration passes.
        override fun isRecordingEnabled(): Boolean = viewModel.checkMaxDuration()

        // The overlay starts a recording only from PREPARED.
        override fun getRecordingStateNow(): RecordingState? =
            if (isRecording()) RecordingState.STARTED else RecordingState.PREPARED

        // The sum held by the view model's recording session.
        override fun getRecordedDurationMs(): Long = viewModel.getRecordingSession().getTotalDuration()

        override fun onBackgroundEffectGalleryShown() {
            viewModel.refreshThumbs()
        }

        override fun getMaxDurationMs(): Long = viewModel.getMaxDurationMs()

        override fun getAvailableDurationMs(): Long = viewModel.getRemainingMs()

        override fun onTimeLineReset() {
            // The overlay's time-line reset also clears the view model's recordings.
            viewModel.resetRecordings()
        }

        // The overlay calls this when recording begins: at once, or when the countdown ends.
        override fun onTimerReset(): RecordingState? {
            // Recording starts before the timer goes back to the first available mode; the result
            // is STARTED only if the flag has already changed.
            viewModel.startRecording()
            // The host's flow may offer no timer modes; then there is none to go back to.
            viewModel.getTimerStateProvider().getAvailableModes().firstOrNull()?.let { viewModel.setTimerState(it) }
            return recordingState()
        }

        // A null recording state counts as not recording.
        override fun isRecording(): Boolean = viewModel.getRecordingState().value == true

        private fun recordingState(): RecordingState =
            if (isRecording()) RecordingState.STARTED else RecordingState.STOPPED
    }


    /**
     * Pauses the overlay's time line; requireView throws once the view is gone.
     */
    class OverlayHideAction(private val fragment: CameraFragment) : () -> Unit {
        override fun invoke() {
            fragment.requireView().findViewById<CameraOverlayView>(
                R.id.cameraOverlayView
            ).pauseTimeLine()
        }
    }

    /**
     * Applies the selected effects again through the fragment.
     */
    class OverlayReloadAction(private val fragment: CameraFragment) : () -> Unit {
        override fun invoke() {
            fragment.applyArEffect()
        }
    }

    /**
     * Pauses the overlay's time line, as OverlayHideAction does.
     */
    class OverlayCloseAction(private val fragment: CameraFragment) : () -> Unit {
        override fun invoke() {
            fragment.requireView().findViewById<CameraOverlayView>(
                R.id.cameraOverlayView
            ).pauseTimeLine()
        }
    }

    /**
     * Forwards any click to the overlay's actionCallback; nothing happens while it is null.
     */
    class OverlayActionCallbackClick(private val view: CameraOverlayView) : (View) -> Unit {
        override fun invoke(itView: View) {
            view.actionCallback?.onAction()
        }
    }

    /**
     * Outside normal mode a click only returns to NORMAL; in normal mode it runs the action and
     * then turns effects off.
     */
    class ViewClickHandler(
        private val action: () -> Unit,
        private val fragment: CameraFragment
    ) : (View) -> Unit {
        override fun invoke(itView: View) {
            // With a panel or the speed picker open, Close shows Back and closes that (a tap outside it too).
            if (!fragment.viewModel.isNormalMode()) return fragment.viewModel.toggleEditorMode(CameraMode.NORMAL)
            action.invoke()
            // Effects are turned off only after the action has run.
            fragment.viewModel.setEffectsEnabled(false)
            fragment.sessionType()
        }
    }

    /**
     * Runs the action, then switches the view model to SPEED_OPTIONS_OPEN.
     */
    class SpeedOptionsClickHandler(
        private val action: () -> Unit,
        private val fragment: CameraFragment
    ) : (View) -> Unit {
        override fun invoke(itView: View) {
            action.invoke()
            fragment.viewModel.toggleEditorMode(CameraMode.SPEED_OPTIONS_OPEN)
        }
    }

    /**
     * Resolves a ViewAnimator from Koin on every invoke, through the given callbacks, qualifier
     * and parameters; nothing is cached.
     */
    class LazyKoinLookupViewAnimator(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?
    ) : () -> ViewAnimator {

        override fun invoke(): ViewAnimator {
            return callbacks.get<ViewAnimator>(
                qualifier, parameters
            )
        }
    }

    /**
     * Resolves a CameraStateListener from Koin on every invoke; setupOverlay uses it for the
     * recording animation.
     */
    class LazyKoinLookupCameraState(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?
    ) : () -> CameraStateListener {

        override fun invoke(): CameraStateListener {
            return callbacks.get<CameraStateListener>(
                qualifier, parameters
            )
        }
    }

    /**
     * Resolves a TimerSource from Koin on every invoke; setupOverlay uses it for the timer
     * animation.
     */
    class LazyKoinLookupTimerSource(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?
    ) : () -> TimerSource {

        override fun invoke(): TimerSource {
            return callbacks.get<TimerSource>(
                qualifier, parameters
            )
        }
    }

    /**
     * Resolves a Ticker from Koin on every invoke; setupOverlay uses it for timer updates.
     */
    class LazyKoinLookupTicker(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?
    ) : () -> Ticker {

        override fun invoke(): Ticker {
            return callbacks.get<Ticker>(
                qualifier, parameters
            )
        }
    }

    /**
     * Resolves an ImageLoader from Koin on every invoke, with the given parameters.
     */
    class LazyKoinLookupImageLoader(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?
    ) : () -> ImageLoader {

        override fun invoke(): ImageLoader {
            return callbacks.get<ImageLoader>(
                qualifier, parameters
            )
        }
    }

    /**
     * Resolves a DurationFormat from Koin on every invoke.
     */
    class LazyKoinLookupDurationFormatter(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?
    ) : () -> DurationFormat {

        override fun invoke(): DurationFormat {
            return callbacks.get<DurationFormat>(
                qualifier, parameters
            )
        }
    }

    /**
     * Resolves a DurationFormat from Koin on every invoke, the same way as
     * LazyKoinLookupDurationFormatter.
     */
    class LazyKoinLookupDurationFormatterAlt(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?
    ) : () -> DurationFormat {

        override fun invoke(): DurationFormat {
            return callbacks.get<DurationFormat>(
                qualifier, parameters
            )
        }
    }

    /**
     * Resolves a TimerControl from Koin on every invoke.
     */
    class LazyKoinLookupTimerControl(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?
    ) : () -> TimerControl {

        override fun invoke(): TimerControl {
            return callbacks.get<TimerControl>(
                qualifier, parameters
            )
        }
    }

    /**
     * A no-op action; the speed button's handler runs it.
     */
    object EmptyAction : () -> Unit {
        override fun invoke() {}
    }

    /**
     * A no-op action.
     */
    object EmptyActionAlt : () -> Unit {
        override fun invoke() {}
    }

    /**
     * A no-op action.
     */
    object EmptyActionSecondAlt : () -> Unit {
        override fun invoke() {}
    }

    /**
     * Gets a CameraViewModel from the store that owner returns, using an empty Bundle as state
     * when none is given.
     */
    class FragmentLazyViewModel(
        private val fragment: Fragment,
        private val qualifier: Qualifier?,
        private val state: (() -> Bundle)?,
        private val owner: () -> ViewModelOwner,
        private val parameters: ParametersDefinition?
    ) : () -> ViewModel {
        override fun invoke(): ViewModel {
            return fragment.getStateViewModel(qualifier, CameraViewModel::class, state ?: { Bundle() }, owner, parameters)
        }
    }

    /**
     * Uses the host activity as both store owner and state owner; requireActivity throws when the
     * fragment is detached.
     */
    class ActivityScopeParams(private val fragment: Fragment) : () -> ViewModelOwner {
        override fun invoke(): ViewModelOwner {
            return ViewModelOwner.from(fragment.requireActivity(), fragment.requireActivity())
        }
    }

    companion object {
        private const val ARG_AUDIO_TRACK = "ARG_AUDIO_TRACK"
        private const val ARG_PIP_CONFIG = "ARG_PIP_CONFIG"
        private const val ARG_SESSION_TYPE = "ARG_SESSION_TYPE"

        fun newInstance(audioTrack: TrackData?, pipConfig: PipConfig?, sessionType: SessionType) =
            CameraFragment().apply {
                // A null track or PiP config is stored as null and read back as null.
                arguments = bundleOf(
                    ARG_AUDIO_TRACK to audioTrack,
                    ARG_PIP_CONFIG to pipConfig,
                    ARG_SESSION_TYPE to sessionType
                )
            }

        /**
         * Static accessor that lets Java code reach the fragment's view model.
         */
        @JvmStatic
        @JvmName("getViewModel")
        internal fun getViewModel(fragment: CameraFragment): CameraViewModel = fragment.viewModel
    }
}
