/*
 * Hosts the video editor screen: it binds the shared EditorViewModel's preview to the overlay's
 * surface, pushes the model's LiveData and flows into EditorOverlayView, and turns the overlay's,
 * board's and timeline's callbacks into view-model calls. User input enters through three callback
 * objects (timeline drags, overlay buttons, board gestures). It leaves either as view-model
 * actions or as calls on OnActionCallback, which the parent fragment or the host context supplies
 * on attach. onViewCreated sets things up in a fixed order: views and callbacks, then the surface
 * binding, then the observers, then the viewport size once laid out. Two observers live only from
 * onStart to onStop, and back presses go through handleBackPress.
 */
package com.fenriro.sdk.veui.ui.editor

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.SurfaceView
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.core.view.doOnLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.media.AlertResources as AlertDialogType
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.effect.CheckableArEffect
import com.fenriro.sdk.core.effect.EffectInfo2 as Effect
import com.fenriro.sdk.core.effect.Effect2 as EffectInfo
import com.fenriro.sdk.core.effect.IntensityEffect as TimeEffect
import com.fenriro.sdk.core.effect.Effect3 as VisualEffect
import com.fenriro.sdk.core.network.NetworkUnavailableException
import com.fenriro.sdk.core.ui.BaseLayoutFragment
import com.fenriro.sdk.core.ui.extensions.showSnackbar
import com.fenriro.sdk.core.ui.extensions.toMediatorLiveData
import com.fenriro.sdk.editor.R
import com.fenriro.sdk.editor.model.EditorArgs
import com.fenriro.sdk.editor.model.ObjectEffectCoordinatesParams
import com.fenriro.sdk.editor.model.ResetAlertType
import com.fenriro.sdk.editor.model.StickerEffectCreationParams
import com.fenriro.sdk.k.n.palette.TextOnVideoAppearanceParams
import com.fenriro.sdk.effects.repository.EffectsException
import com.fenriro.sdk.effects.repository.EmptyEffectsException
import com.fenriro.sdk.effects.repository.ErrorCodeException
import com.fenriro.sdk.effects.repository.ResponseCodeException
import com.fenriro.sdk.masks.remote.MaskNotFoundException
import com.fenriro.sdk.player.PlayerError
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.ErrorReason
import com.fenriro.sdk.veui.ui.ExportListener
import com.fenriro.sdk.veui.ui.ObjectEffectListener
import com.fenriro.sdk.veui.ui.PlaybackState
import com.fenriro.sdk.veui.ui.ResultCallback
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.veui.ui.widget.BoardView
import com.fenriro.sdk.veui.ui.widget.EditorOverlayView
import com.fenriro.sdk.veui.ui.widget.TimeLineEditorView
import com.fenriro.sdk.veui.ui.widget.TimelineDragListener as StickerEffectCallback
import com.fenriro.sdk.editor.info.VideoRangeList
import kotlinx.android.synthetic.main.fragment_editor.*
import kotlinx.coroutines.flow.collect
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf
import java.lang.ref.WeakReference
import kotlin.reflect.KClass

class EditorFragment : BaseLayoutFragment(), ResultCallback, ExportListener, ObjectEffectListener {

    /**
     * Injected with the activity's base context and resolved on first use, which happens in
     * setupViews, after the fragment is attached.
     */
    private val imageLoader: ImageLoader by inject { parametersOf(requireActivity().baseContext) }
    override val layoutId: Int = R.layout.fragment_editor
    private val viewModel: EditorViewModel by sharedViewModel()
    /**
     * Read from the bundle key that newInstance writes; a missing or wrong-typed value throws on
     * first access, so every member derived from args fails the same way.
     * LazyThreadSafetyMode.NONE skips locking, so these lazy values must be read from one thread.
     */
    private val args: EditorArgs by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<EditorArgs>("EXTRA_EDITOR_ARGS")
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }
    private val videoRangeList: VideoRangeList by lazy(LazyThreadSafetyMode.NONE) { args.videoRanges }

    private val saveDrafts: Boolean by lazy(LazyThreadSafetyMode.NONE) { args.saveDrafts }
    /**
     * Mirrors whether the last effectUuid value was non-null; only the effectUuid observer writes
     * it, and the drag, progress and playback-error handlers read it.
     */
    private var effectApplying: Boolean = false
    private var actionCallback: OnActionCallback? = null
    /**
     * Keep the mediators created in onStart so onStop can remove their observers; null before the
     * first start.
     */
    private var appliedEffectsObserver: LiveData<*>? = null
    private var objectEffectsObserver: LiveData<*>? = null

    /**
     * Handles timeline drags: a drag start selects the effect, each update tries to start it, and
     * the finish stops it only while an effect is applying.
     */
    private val stickerEffectCallback = object : StickerEffectCallback {
        override fun onDragStarted(effect: EffectInfo) {
            viewModel.setCurrentEffect(effect)
        }

        override fun onDragUpdated(effect: EffectInfo) {
            // When the view model refuses, the update is dropped before any factory runs, so the
            // timeline color is left untouched.
            if (!viewModel.canApplyEffect()) {
                return
            }
            // The type id picks the factory: 1001 and 2001 accept only a VisualEffect from the
            // provider, 2002 only a TimeEffect. For example, typeId 2002 whose provider yields a
            // VisualEffect logs a warning and returns null, so nothing starts; any other id also
            // yields null.
            val timedEffect = when (effect.typeId) {
                1001 -> createVisualEffect(effect)
                2001 -> createTimedVisualEffect(effect)
                2002 -> createTimeEffect(effect)
                else -> null
            }
            if (timedEffect != null) {
                viewModel.startEffect(timedEffect)
            }
        }

        override fun onDragFinished(effect: EffectInfo) {
            // effectApplying follows the last effectUuid value, so a drag whose effect never
            // received a uuid ends without a stop call.
            if (effectApplying) {
                viewModel.stopEffect()
            }
        }
    }

    private val editorCallback = object : EditorOverlayView.EditorCallback {
        override fun onNextClicked() {
            // The export result goes to the host unchanged; with no host callback attached it is
            // dropped.
            viewModel.prepareExport(videoRangeList, saveDrafts) { isSuccess ->
                actionCallback?.onEditorDone(isSuccess)
            }
        }

        override fun onProgressChanged(progress: Int) = viewModel.onProgressChanged(progress)

        override fun onColorEffectClicked(effect: CheckableArEffect) {
            applyCheckableEffect(effect)
        }

        override fun onBackClicked() {
            // With history, the state is cancelled only after the user confirms the RESET_EFFECTS
            // dialog; declining leaves everything as it was.
            if (viewModel.hasActiveHistory()) {
                showConfirmDialog(
                    ResetAlertType.RESET_EFFECTS,
                    confirmAction = { editorOverlayView.cancelCurrentState() }
                )
            } else {
                editorOverlayView.cancelCurrentState()
            }
        }

        override fun onEffectReverted(effectType: Int) {
            when (effectType) {
                // Reverting type 1000 resets the color, as the list's "none" entry does. Types 1001,
                // 2001 and 2002 cancel loading. resetEditor runs for every type, including unlisted ones.
                1000 -> applyCheckableEffect(CheckableArEffect(viewModel.emptyColorEffect, false, true))
                1001, 2001, 2002 -> viewModel.cancelLoad()
            }

            viewModel.resetEditor()
            // Back on the main screen, which has no Play, the preview plays on.
            viewModel.playAlongWithEffect()
        }

        override fun onTextClicked() {
            openEffectEditor(ObjectEffect.TextEffect::class)
        }

        override fun onEffectSelected(effectType: Int) {
            viewModel.checkAndPlay(effectType)
        }

        override fun onTimelineTrackingStopped() {
            viewModel.pausePlayback()
        }

        override fun onEffectApplied(effectType: Int) {
            when (effectType) {
                // Only these four types are committed together with the overlay's history; any
                // other type skips the apply but still resets the editor and resumes playback,
                // just like a revert.
                1000, 1001, 2001, 2002 ->
                    viewModel.applyEffect(effectType, editorOverlayView.videoEffectsHistory)
            }

            viewModel.resetEditor()
            viewModel.playAlongWithEffect()
        }

        override fun onPlaybackToggled() {
            viewModel.togglePlayback()
        }

        override fun onEffectUndone() {
            viewModel.restoreLastAction()
        }

        override fun onPixelateClicked() {
            // Pauses the preview before handing over to the host, passing no effect, so Pixelate
            // opens without an existing effect.
            viewModel.pausePreview()
            actionCallback?.onEditorOpenPixelate(videoRangeList)
        }

        override fun onInteractionsClicked() {
            actionCallback?.onInteractionClicked()
        }

        override fun onStickersClicked() {
            openEffectEditor(ObjectEffect.StickerEffect::class)
        }

        override fun onMusicClicked() {
            // toList passes a copy, so the list the host receives does not change along with the
            // view model's tracks.
            actionCallback?.onEditorOpenMusic(videoRangeList, viewModel.musicTracks.toList())
        }

        override fun onBackViewClicked() {
            actionCallback?.onEditorFinished()
        }
    }

    /**
     * Handles gestures on placed object effects; selecting an effect turns board gestures on, and
     * finishing or removing it turns them off again.
     */
    private val boardCallback = object : BoardView.ActionCallback {
        // A getter, so the board reads the view model's current editor size on each access rather
        // than a value captured once.
        override val viewportSize get() = viewModel.editorSize

        override fun onEffectSelected(effect: ObjectEffect) {
            editorOverlayView.setBoardGesturesEnabled(enabled = true)

            // The pause here pairs with the resume in onEffectFinished and onEffectRemoved, both
            // guarded by the same shouldPausePlayback check.
            if (viewModel.effectEditor.shouldPausePlayback()) {
                viewModel.pausePreview()
            }
            viewModel.findEffect(effect)
        }

        override fun onEffectChanged(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams) {
            viewModel.updateEffectCoordinates(effect, coordinatesParams, isFinal = false)
        }

        override fun onEffectTapped(effect: ObjectEffect?) {
            // Sticker taps open the sticker editor directly; text and interaction taps first put
            // the overlay into board editing; pixelate pauses and hands the effect to the host;
            // any other effect is only looked up, and a null tap does nothing.
            when (effect) {
                is ObjectEffect.StickerEffect -> openEffectEditor(ObjectEffect.StickerEffect::class, effect)
                is ObjectEffect.TextEffect -> {
                    editorOverlayView.enterBoardEditing()
                    openEffectEditor(ObjectEffect.TextEffect::class, effect)
                }
                is ObjectEffect.InteractionEffect -> {
                    editorOverlayView.enterBoardEditing()
                    actionCallback?.onInteractionEffect(effect)
                }
                is ObjectEffect.PixelateEffect -> {
                    viewModel.pausePreview()
                    actionCallback?.onEditorOpenPixelate(videoRangeList, effect)
                }
                else -> effect?.let { viewModel.findEffect(it) }
            }
        }

        override fun onEffectFinished(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams) {
            editorOverlayView.setBoardGesturesEnabled(enabled = false)
            // isFinal = true marks the end of the gesture, while onEffectChanged sends
            // intermediate positions with false.
            viewModel.updateEffectCoordinates(effect, coordinatesParams, isFinal = true)

            if (viewModel.effectEditor.shouldPausePlayback()) {
                viewModel.playAlongWithEffect()
            }
        }

        override fun onEffectRemoved(effect: ObjectEffect) {
            // Removal is recorded as an undo operation before gestures are turned off and playback
            // may resume.
            viewModel.removeEffect(effect, isUndoOperation = true)
            editorOverlayView.setBoardGesturesEnabled(enabled = false)

            if (viewModel.effectEditor.shouldPausePlayback()) {
                viewModel.playAlongWithEffect()
            }
        }
    }

    /**
     * Enabled from creation and registered in onAttach with this fragment as the lifecycle owner,
     * so the dispatcher uses it only while the fragment is at least started.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {

        override fun handleOnBackPressed() {
            if (!handleBackPress()) {
                // Disabling first keeps the activity's onBackPressed from re-entering this
                // callback, so the press falls through to the next handler. Nothing in this class
                // enables it again.
                isEnabled = false
                activity?.onBackPressed()
            }
        }
    }

    /**
     * Sets the overlay callback and every capability flag from the view model's config before any
     * observer runs. The mask flag set here from hasIntensityEffects is overwritten by the AR
     * effects observer in observeData whenever that list emits.
     */
    private fun setupViews() {
        editorOverlayView.apply {
            callback = editorCallback
            setSupportsConfigView(viewModel.editorConfig.showEditorConfig)
            setConfig(viewModel.config)
            setSupportsTimeEffects(viewModel.hasTimeEffects)
            setSupportsVisualEffects(viewModel.hasVisualEffects)
            setSupportsMaskEffects(viewModel.hasIntensityEffects)
            setSupportsMusicMixer(viewModel.editorConfig.editorSupportsMusicMixer)
            setSupportsColorEffects(viewModel.editorConfig.hasColorEffectsAssetsPath)
            setSupportsTextOnVideo(viewModel.editorConfig.supportsTextOnVideo)
            setSupportsInteractions(viewModel.editorConfig.hasInteractions)
            // Sticker interactions are offered only when the API key string is non-empty.
            setSupportsStickersInteractions(viewModel.apiKeyProvider.apiKey.isNotEmpty())
            setSupportsPixelateEffects(viewModel.hasPixelateEffect)
            setActionEffectCallback(stickerEffectCallback)
            this.boardCallback = this@EditorFragment.boardCallback
            setImageLoader(imageLoader)
        }
    }

    private fun onExportCompleted() {
        showSnackbar(editorParentView, getString(R.string.err_no_space_left))
    }

    /**
     * Binds the view model's streams to the overlay for the view's lifetime. Every observer uses
     * viewLifecycleOwner, so each new view gets fresh observers and the old ones end with the
     * destroyed view. Event handlers act only when consume() returns a value.
     */
    private fun observeData() {
        with(viewModel) {
            colorEffects
                .toMediatorLiveData()
                .observe(viewLifecycleOwner) { effects ->
                    editorOverlayView.setColorEffects(effects)
                }

            // The first matching branch wins; an exception of an unlisted type shows its own
            // message, or the generic unknown-error text when its message is null.
            errorEvents.observe(viewLifecycleOwner) { event ->
                event?.consume()?.let { exception ->
                    val str = when (exception) {
                        is MaskNotFoundException,
                        is EffectsException -> getString(R.string.exception_msg_mask_is_not_found)
                        is EmptyEffectsException -> getString(R.string.exception_msg_no_space_left)
                        is ErrorCodeException -> getString(R.string.exception_msg_mask_is_not_available)
                        is ResponseCodeException -> getString(R.string.exception_msg_server_is_not_available)
                        is NetworkUnavailableException -> getString(R.string.exception_msg_network_unavailable)
                        else -> exception.message ?: getString(R.string.exception_msg_unknown_error)
                    }
                    showSnackbar(editorParentView, str)
                }
            }

            // The controller is enabled in every state except PAUSED and USER_TRACKING_TIMELINE;
            // for example, a PAUSED emission disables it and any other state enables it again.
            preemptibleState
                .toMediatorLiveData()
                .observe(viewLifecycleOwner) { state ->
                    editorOverlayView.setPlaybackControllerEnabled(
                        state != PlaybackState.PAUSED && state != PlaybackState.USER_TRACKING_TIMELINE
                    )
                }

            previewMetaUpdates
                .toMediatorLiveData()
                .observe(viewLifecycleOwner) { meta ->
                    editorOverlayView.setThumbsMeta(meta)
                }
            // This collector is scoped to the view, so it ends when a screen put in its place
            // destroys the view.
            viewLifecycleOwner.lifecycleScope.launchWhenCreated {
                thumbnailUpdates
                    .collect { thumbs ->
                        editorOverlayView.setThumbs(thumbs)
                    }
            }

            currentProgress
                .toMediatorLiveData()
                .observe(viewLifecycleOwner) { progress ->
                    editorOverlayView.setProgressPosition(progress)

                    // While an effect is applying, each progress tick also extends the timeline's
                    // colored overlay up to that position.
                    if (effectApplying) {
                        editorOverlayView.applyTimelineOverlay(progress)
                    }
                }

            // Inside also, effectApplying still holds the previous value, so the selection is
            // cleared only on the change from applying to idle. For example, previous true and
            // uuid null clears it, then effectApplying becomes false; a null uuid while already
            // idle changes nothing.
            effectUuid.observe(viewLifecycleOwner) { uuid ->
                effectApplying = (uuid != null).also {
                    if (effectApplying && uuid == null) {
                        editorOverlayView.clearTimelineSelection()
                    }
                }

                // The overlay gets the new state on every emission, repeats included.
                editorOverlayView.setEffectApplying(uuid != null)
            }

            progressDuration
                .toMediatorLiveData()
                .observe(viewLifecycleOwner) { duration ->
                    editorOverlayView.setDuration(duration)
                }

            hasAppliedEffects
                .toMediatorLiveData()
                .observe(viewLifecycleOwner) { hasAppliedEffect ->
                    editorOverlayView.setEffectUndoVisible(hasAppliedEffect)
                }

            effectsCollectionUpdates
                .toMediatorLiveData()
                .observe(viewLifecycleOwner) { effects ->
                    editorOverlayView.setEffects(effects)
                }

            // The masks button shows once the AR effects list has masks.
            arEffectHandler.getEffects().observe(viewLifecycleOwner) { editorOverlayView.setSupportsMaskEffects(it.isNotEmpty()) }
            // A kind chosen in the interactions sheet opens the interaction screen, which reads it.
            interactionEvents.observe(viewLifecycleOwner) { event ->
                if (event.consume() != null) (activity as? VideoCreationActivity)?.openDefaultInteraction()
            }

            effectsHistory
                .toMediatorLiveData()
                .observe(viewLifecycleOwner) { history ->
                    editorOverlayView.setEffectsHistory(history)
                }

            exportCompletedEvents
                .toMediatorLiveData()
                .observe(viewLifecycleOwner) { event ->
                    if (event.consume() != null) {
                        onExportCompleted()
                    }
                }

            // The when expression covers Failure, None and Effects. An Effects error drops the
            // overlay's applying state and reports the effect id only while an effect is applying;
            // effectApplying itself changes only through effectUuid. Each case then shows its
            // message.
            playbackErrorEvents
                .toMediatorLiveData()
                .observe(viewLifecycleOwner, Observer { event ->
                    event?.consume()?.let {
                        val text = when (it) {
                            is PlayerError.Failure -> getString(R.string.err_editor_player_initializer)
                            is PlayerError.None -> getString(R.string.err_playback)
                            is PlayerError.Effects -> {
                                if (effectApplying) {
                                    editorOverlayView.setEffectApplying(false)
                                    viewModel.onEffectPlaybackError(it.effectId)
                                }

                                getString(R.string.err_playback)
                            }
                        }
                        showSnackbar(editorParentView, text)
                    }
                })

            // A consumed text-on-mask event puts the overlay into board editing before asking the
            // host to open text editing.
            textOnMaskEvents
                .toMediatorLiveData()
                .observe(viewLifecycleOwner) { event ->
                    if (event.consume() != null) {
                        editorOverlayView.enterBoardEditing()
                        actionCallback?.onTextClicked()
                    }
                }

            previewSize
                .toMediatorLiveData()
                .observe(viewLifecycleOwner) { viewport ->
                    editorOverlayView.screenViewport = viewport
                }

            // ShowAlert forwards its type and both actions to the confirm dialog; RunAction runs
            // its action at once, without a dialog.
            dialogEvents
                .toMediatorLiveData()
                .observe(viewLifecycleOwner, Observer { event ->
                    event?.consume()?.let { dialogEvent ->
                        when (dialogEvent) {
                            is EditorViewModel.DialogEvent.ShowAlert -> showConfirmDialog(
                                dialogEvent.type,
                                dialogEvent.confirmAction,
                                dialogEvent.declineAction
                            )
                            is EditorViewModel.DialogEvent.RunAction -> dialogEvent.action.invoke()
                        }
                    }
                })

            // Like thumbnailUpdates, collected in the view's lifecycle scope, so collection ends
            // with the view.
            viewLifecycleOwner.lifecycleScope.launchWhenCreated {
                editorVisible.collect {
                    editorOverlayView.setEditorOptionsVisible(it)
                }
            }
        }
    }

    // Explicit color of the effect, or the color resource (transparent by default)
    private fun getEffectColor(effectInfo: EffectInfo): Int {
        // For example, colorInt null and colorRes null resolve R.color.transparent; a non-null
        // colorInt wins even when colorRes is set.
        return effectInfo.colorInt
            ?: ContextCompat.getColor(requireContext(), effectInfo.colorRes ?: R.color.transparent)
    }

    /**
     * Returns null without touching the timeline when there is no provider or the provider yields
     * nothing; only an accepted effect colors the timeline, and that happens before startEffect
     * runs.
     */
    private fun createVisualEffect(effectInfo: EffectInfo): Effect? {
        val provided = effectInfo.provider?.provide() ?: return null
        return if (provided is VisualEffect) {
            editorOverlayView.applyTimelineEffect(getEffectColor(effectInfo))
            provided
        } else {
            Log.w("EditorFragment", "Not supported effect $effectInfo")
            null
        }
    }

    /**
     * Same flow as createVisualEffect, but only a TimeEffect is accepted.
     */
    private fun createTimeEffect(effectInfo: EffectInfo): Effect? {
        val provided = effectInfo.provider?.provide() ?: return null
        return if (provided is TimeEffect) {
            editorOverlayView.applyTimelineEffect(getEffectColor(effectInfo))
            provided
        } else {
            Log.w("EditorFragment", "Not supported effect $effectInfo")
            null
        }
    }

    /**
     * Accepts the same VisualEffect type as createVisualEffect; only the typeId that routes here
     * differs.
     */
    private fun createTimedVisualEffect(effectInfo: EffectInfo): Effect? {
        val provided = effectInfo.provider?.provide() ?: return null
        return if (provided is VisualEffect) {
            editorOverlayView.applyTimelineEffect(getEffectColor(effectInfo))
            provided
        } else {
            Log.w("EditorFragment", "Not supported effect $effectInfo")
            null
        }
    }

    /**
     * Both actions default to empty lambdas, so callers pass only the actions they need.
     */
    private fun showConfirmDialog(
        type: AlertDialogType,
        confirmAction: () -> Unit = {},
        declineAction: () -> Unit = {}
    ) {
        viewModel.alertDialogPresenter.show(
            childFragmentManager,
            type,
            onAllow = confirmAction,
            onCancel = declineAction
        )
    }

    /**
     * The effect is saved first in both cases; a checkable effect is applied as a color effect,
     * while an uncheckable one resets the visual effect instead.
     */
    private fun applyCheckableEffect(effect: CheckableArEffect) {
        viewModel.saveEffect(effect)
        if (effect.isUncheckable.not()) viewModel.applyColorEffect(effect.arEffect)
        else viewModel.resetVisualEffect()
    }

    /**
     * Pushes each applied flag to its marker on the overlay; it is called only from the observer
     * added in onStart, so the markers update only between start and stop.
     */
    private fun updateAppliedEffects(state: EditorViewModel.AppliedEffects) {
        editorOverlayView.apply {
            setColorEffectsApplied(state.isColorApplied)
            setVisualEffectsApplied(state.isVisualApplied)
            setMaskEffectsApplied(state.isMaskApplied)
            setTimeEffectsApplied(state.isTimeApplied)
            setMusicApplied(state.isMusicApplied)
            setTextApplied(state.isTextApplied)
            setStickerApplied(state.isStickerApplied)
            setInteractionEffectApplied(state.isInteractionApplied)
            setPixelateApplied(state.isPixelateApplied)
        }
    }

    /**
     * The editor gets a WeakReference, so holding it does not keep this fragment from being
     * collected.
     */
    private fun openEffectEditor(reference: KClass<out ObjectEffect>, effect: ObjectEffect? = null) {
        viewModel.effectEditor.startEditingEffectFor(
            fragment = WeakReference(this),
            effectReference = reference,
            effect = effect,
            videoRangeList = videoRangeList
        )
    }

    /** The overlay views that take the window insets are the ones that take part in transitions. */
    override val insetsTargets: Sequence<View?>
        get() = provideTransitionViews()

    /**
     * Keeps the overlay's direct children other than the surface parent, the board and the config
     * viewer parent; the filter is lazy, so it runs again each time the sequence is iterated.
     */
    fun provideTransitionViews(): Sequence<View> {
        return editorOverlayView.children.filter {
            it != editorSurfaceParentView &&
                it != editorBoardView &&
                it != editorConfigViewerParentView
        }
    }

    fun resetViewState() {
        // Only a started fragment cancels the overlay state, so calls from onReset or clear while
        // stopped leave it unchanged.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            editorOverlayView.cancelCurrentState()
        }
    }

    /**
     * Checks run in order and the first match wins: a running animation swallows the press,
     * timeline editing takes the back button's path, a non-default overlay state is cancelled, and
     * a closable editor closes. It returns false only in the last branch, after stopping playback,
     * so the caller hands the press on.
     */
    fun handleBackPress(): Boolean {
        val didHandleBack = when {
            editorOverlayView.isAnimationInProgress() -> {
                // nothing to do
                true
            }
            editorOverlayView.isTimelineEditing() -> {
                editorCallback.onBackClicked()
                true
            }
            !editorOverlayView.isDefaultState() -> {
                editorOverlayView.cancelCurrentState()
                true
            }
            viewModel.canCloseEditor() -> {
                // closeEditor disables backPressedCallback before finishing, so later presses are
                // no longer intercepted; with a saved draft it runs only after RESET_ALL is
                // confirmed.
                val closeEditor: () -> Unit = {
                    viewModel.pauseAndStop()
                    backPressedCallback.isEnabled = false
                    actionCallback?.onEditorFinished()
                }
                if (viewModel.hasSavedDraft()) {
                    showConfirmDialog(ResetAlertType.RESET_ALL, confirmAction = closeEditor)
                } else {
                    closeEditor()
                }
                true
            }
            else -> {
                viewModel.stopPlaybackIfPlaying()
                false
            }
        }
        return didHandleBack
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment takes priority over the host context. When neither implements
        // OnActionCallback the field stays null, and every host call in this class becomes a no-op
        // through the safe call.
        actionCallback = when {
            parentFragment is OnActionCallback -> parentFragment as OnActionCallback
            this.context is OnActionCallback -> this.context as OnActionCallback
            else -> {
                // Separates a missing host from one that lacks the interface; both cases log
                // through wtf and leave the callback null.
                if (this.context == null) {
                    Log.wtf(EditorFragment::class.java.simpleName, "Fragment not attached to host")
                } else {
                    Log.wtf(
                        EditorFragment::class.java.simpleName,
                        "Can not get ${OnActionCallback::class.java.simpleName} callback"
                    )
                }
                null
            }
        }
        // Registered with this fragment as the owner, so the dispatcher removes it when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun showPreview(bitmap: Bitmap, appearanceParams: TextOnVideoAppearanceParams, rotation: Float) {
        viewModel.addBitmapOverlay(bitmap, appearanceParams, rotation)
    }

    /** The text editor closed without a text: the board leaves its editing state. */
    override fun clear() {
        resetViewState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("VEFragmentsFlow", "EditorFragment - onViewCreated")

        setupViews()

        // Binds the preview after setupViews has wired the overlay and before observeData, so
        // observers start with a surface already attached.
        viewModel.bindSurfaceHolder(editorOverlayView.surfaceHolder, videoRangeList.data)

        observeData()

        // doOnLayout waits until the view is laid out, so the board reports its measured size
        // instead of 0 by 0.
        view.doOnLayout {
            viewModel.onViewportChanged(Size(editorBoardView.width, editorBoardView.height))
        }
    }

    override fun onResult(params: StickerEffectCreationParams) {
        viewModel.addStickerEffect(params)
    }

    override fun onEffectSelected(effect: ObjectEffect.TextEffect) {
        viewModel.removeEffect(effect, isUndoOperation = true)
    }

    /**
     * Reverses onCancel. For NO_PERMISSION the holder is removed first; then, for every reason,
     * the defaults are rebound to the same holder, the surface shows again, timeline clicks and
     * the board come back, and the editor is reset.
     */
    override fun onError(reason: ErrorReason) {
        if (reason == ErrorReason.NO_PERMISSION) {
            viewModel.removeSurfaceHolder(editorOverlayView.surfaceHolder)
        }
        viewModel.rebindDefaultEffects(editorOverlayView.surfaceHolder, videoRangeList.data)

        editorOverlayView?.let {
            val surfaceView: SurfaceView = it.findViewById(R.id.editorSurfaceView)
            surfaceView.visibility = View.VISIBLE
            it.findCachedView<TimeLineEditorView>(R.id.editorTimeLineView).setTimelineClickable(true)
            it.setBoardVisible(true)
        }

        viewModel.resetEditor()
    }

    override fun onEffectDeselected(effect: ObjectEffect.TextEffect) {
        viewModel.findEffect(effect)
    }

    /**
     * Pauses and detaches the preview: the surface is hidden, its holder removed, and timeline
     * clicks and the board are disabled; onError undoes each of these steps.
     */
    override fun onCancel() {
        viewModel.pausePreview()

        with(editorOverlayView) {
            (findViewById<View>(R.id.editorSurfaceView) as SurfaceView).visibility = View.GONE
            viewModel.removeSurfaceHolder(surfaceHolder)
            findCachedView<TimeLineEditorView>(R.id.editorTimeLineView).setTimelineClickable(false)
            setBoardVisible(false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Pairs with bindSurfaceHolder in onViewCreated, so the holder of each view is removed as
        // that view goes.
        viewModel.removeSurfaceHolder(editorOverlayView.surfaceHolder)
    }

    override fun onDetach() {
        super.onDetach()

        // Clears the host reference set in onAttach, so no host call runs after detaching.
        actionCallback = null
        viewModel.clearPreviewResources()
    }

    override fun onStart() {
        super.onStart()
        Log.d("VEFragmentsFlow", "EditorFragment - onStart")

        // Playback resumes only from the default, color-effects or timeline-editing state; the
        // initial-state flag is true only when viewState equals 100.
        val shouldResumePlayback = editorOverlayView.isDefaultState() ||
            editorOverlayView.isColorEffectsState() ||
            editorOverlayView.isTimelineEditing()
        val isInitialViewState = editorOverlayView.viewState == 100
        viewModel.onEditorStarted(shouldResumePlayback, isInitialViewState)
        // The overlay is enabled while started and disabled again in onStop.
        editorOverlayView.isEnabled = true

        // These two observers are registered on every start, not in observeData, and removed on
        // every stop.
        appliedEffectsObserver = viewModel.appliedEffects
            .toMediatorLiveData()
            .apply {
                observe(viewLifecycleOwner) {
                    updateAppliedEffects(it)
                }
            }

        objectEffectsObserver = viewModel.objectEffects
            .toMediatorLiveData()
            .apply {
                observe(viewLifecycleOwner) {
                    editorOverlayView.setObjectEffects(it)
                }
            }
    }

    override fun onStop() {
        super.onStop()
        Log.d("VEFragmentsFlow", "EditorFragment - onStop")

        viewModel.onEditorStopped()
        editorOverlayView.isEnabled = false
        // Removes the observers on the mediators made in the matching onStart; without this, each
        // new start would leave the older mediators still updating the overlay.
        appliedEffectsObserver?.removeObservers(viewLifecycleOwner)
        objectEffectsObserver?.removeObservers(viewLifecycleOwner)
    }

    /**
     * A screen over the editor closed (the object editor, Pixelate, the interactions, the cover): the editor comes
     * back with its controls, the effects stored meanwhile are read onto the board, and its preview takes back the
     * effect stacks.
     */
    override fun onLayoutReady() = onReset()

    /**
     * Unlike onStart, it passes fixed flags instead of reading the overlay state, then rebinds the
     * effect stacks before it may resume playback.
     */
    fun onReset() {
        resetViewState()
        viewModel.onEditorStarted(shouldResumePlayback = false, isInitialViewState = true)
        viewModel.bindEffectStacks()
        // Back in its default state, the preview plays on from where it stood, as after onStart. An
        // editor that a screen replaced has no view now; it plays again from onStart as it comes back.
        if (isResumed) viewModel.playAlongWithEffect()
    }

    /**
     * Host-side actions, supplied by the parent fragment or the host context, whichever onAttach
     * finds first.
     */
    interface OnActionCallback {
        fun onEditorOpenPixelate(videoRangeList: VideoRangeList, effect: ObjectEffect.PixelateEffect? = null)
        fun onEditorOpenMusic(videoRangeList: VideoRangeList, tracks: List<TrackData>)
        fun onInteractionEffect(effect: ObjectEffect.InteractionEffect)
        fun onEditorDone(isSuccess: Boolean)
        fun onTextClicked()
        fun onInteractionClicked()
        fun onEditorFinished()
    }

    companion object {

        /**
         * Stores args under the same key the args lazy reads; a fragment built without this key
         * throws on its first use of args.
         */
        internal fun newInstance(args: EditorArgs): EditorFragment = EditorFragment().apply {
            arguments = bundleOf("EXTRA_EDITOR_ARGS" to args)
        }
    }
}
