/*
 * Hosts the whole video creation flow in one activity, swapping camera, trimmer, editor, cover,
 * text, interaction and pixelate screens in a single fragment container. Launch options are read
 * lazily from intent extras, and onStart routes to the requested entry screen once the required
 * permissions are held. Fragments report back through the implemented callback interfaces, and the
 * activity either opens the next screen or forwards the call to the topmost fragment that
 * implements the same listener. LiveData on the view model drives the rest: opening the editor,
 * import progress, export progress and session restore. The mode field records whether an import
 * or export is running, so that every back request cancels that work instead of leaving the
 * screen.
 */
package com.fenriro.sdk.ve.flow

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.fenriro.sdk.ar.handler.PipConfig
import com.fenriro.sdk.session.SessionType
import com.fenriro.sdk.camera.viewmodel.CameraFragment
import com.fenriro.sdk.common.extensions.openAppSettings
import com.fenriro.sdk.editor.model.EditorArgs
import com.fenriro.sdk.editor.model.ExtensionMode
import com.fenriro.sdk.editor.model.ResetAlertType
import com.fenriro.sdk.editor.model.StickerEffectCreationParams
import com.fenriro.sdk.k.n.palette.TextOnVideoAppearanceParams
import com.fenriro.sdk.core.analytics.AppAnalytics
import com.fenriro.sdk.core.data.Callback
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.ImportCallback
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.extensions.isNotEmptyUri
import com.fenriro.sdk.core.media.AlertResources
import com.fenriro.sdk.core.media.DraftAlertType
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.media.TrimmerMode
import com.fenriro.sdk.core.media2.MediaInfo
import com.fenriro.sdk.core.ui.BaseLayoutFragment
import com.fenriro.sdk.core.ui.ConsumableValue
import com.fenriro.sdk.core.ui.ScreenComponent.ComponentResult
import com.fenriro.sdk.core.ui.ToggleListener
import com.fenriro.sdk.core.ui.VisibilityListener
import com.fenriro.sdk.core.ui.extensions.getCameraAndAudioPermissions
import com.fenriro.sdk.core.ui.extensions.getStoragePermissions
import com.fenriro.sdk.core.ui.extensions.hasPermissions
import com.fenriro.sdk.core.ui.extensions.initializeActivity
import com.fenriro.sdk.core.ui.extensions.removeAllFragments
import com.fenriro.sdk.core.ui.extensions.replaceFragment
import com.fenriro.sdk.core.ui.extensions.replaceFragmentWithOptions
import com.fenriro.sdk.core.ui.extensions.shouldShowRationale
import com.fenriro.sdk.core.ui.extensions.showInfoDialog
import com.fenriro.sdk.core.ui.extensions.showSnackbar
import com.fenriro.sdk.core.ui.extensions.toMediatorLiveData
import com.fenriro.sdk.core.ui.widget.WaitDialogView
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.editor.info.VideoRangeList
import com.fenriro.sdk.editor.info.toRecordRange
import com.fenriro.sdk.effect.index.VideoEditorUtils
import com.fenriro.sdk.export.ExportResult2
import com.fenriro.sdk.ve.flow.VideoCreationViewModel.ProcessState
import com.fenriro.sdk.ve.flow.analytics.AnalyticsEvent
import com.fenriro.sdk.veui.data.DataIoException
import com.fenriro.sdk.veui.data.VideoSourceSelector
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.DialogNavigator
import com.fenriro.sdk.veui.ui.ErrorReason
import com.fenriro.sdk.veui.ui.ExportListener
import com.fenriro.sdk.veui.ui.ObjectEffectListener
import com.fenriro.sdk.veui.ui.ResultCallback
import com.fenriro.sdk.veui.ui.cover.ExtendedCoverImageFragment
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.edittext.TextEditorFragment
import com.fenriro.sdk.veui.ui.edittext.TextOnMaskFragment
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoFragment
import com.fenriro.sdk.veui.ui.interaction.InteractionsBottomSheet
import com.fenriro.sdk.veui.ui.sticker.EditorStickersFragment
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import com.fenriro.sdk.viewext.popBackStackByTag
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import pixelate.editor.TimelineEffectEditorFragment
import java.lang.ref.WeakReference
import java.util.Stack
import kotlin.LazyThreadSafetyMode
import kotlin.reflect.KClass

/**
 * Single screen hosting the video creation flows:
 * camera, trimmer, gallery, drafts and editor, including export.
 */
class VideoCreationActivity : AppCompatActivity(),
    VideoTrimmerFragment.ActionCallback, CameraFragment.OnActionCallback, EditorFragment.OnActionCallback,
    VideoSourceSelector, DialogNavigator, ObjectEffectListener, ResultCallback, ImportCallback, Callback {

    /**
     * Busy state read by onBackPressed. Import processing sets IMPORT_VIDEO and export results set
     * EXPORT_VIDEO, so Back then cancels the work instead of popping screens.
     */
    enum class Mode {
        NORMAL,
        IMPORT_VIDEO,
        EXPORT_VIDEO
    }

    /**
     * Set at the end of onCreate when the system supplied saved state. onStart then only reveals
     * the restored container instead of routing the entry point again, which would stack a second
     * copy of the first screen.
     */
    private var isRestored = false
    /**
     * Assigned in onCreate after the license check. When that check fails, onCreate finishes and
     * returns before this assignment, so nothing after onCreate may rely on it in that case.
     */
    private lateinit var viewModel: VideoCreationViewModel

    /**
     * Koin-injected handler that receives the activity on leaving the editor and, together with
     * the result, on a successful export.
     */
    private val navigator by inject<VideoActionHandler>()
    /**
     * Built by Koin with this activity as its parameter and handed to the wait dialog in onCreate,
     * which uses it to show export previews.
     */
    private val imageLoader by inject<ImageLoader> { parametersOf(this) }
    /**
     * The cast has no null fallback, so an intent without this extra fails on first access;
     * buildIntent always puts it. NONE skips locking because these values are read only on the
     * main thread.
     */
    private val entryPoint: FlowScreen by lazy(LazyThreadSafetyMode.NONE) {
        intent.getSerializableExtra("EXTRA_ENTRY_POINT") as FlowScreen
    }
    /**
     * Passed unchanged to the view model when export starts; null when the launcher supplied none.
     */
    private val additionalExportData: Parcelable? by lazy(LazyThreadSafetyMode.NONE) {
        intent.getParcelableExtra<Parcelable>("EXTRA_ADDITIONAL_EXPORT_DATA") as? Parcelable
    }
    /**
     * Optional preselected audio track used by the camera, the trimmer and draft cleanup on an
     * empty restore.
     */
    private val audioTrackData: TrackData? by lazy(LazyThreadSafetyMode.NONE) {
        intent.getParcelableExtra<TrackData>("EXTRA_AUDIO_TRACK_DATA")
    }
    /**
     * A missing extra gives an empty array, and the trimmer and editor entry flows then open
     * nothing.
     */
    private val predefinedVideos: Array<Uri> by lazy(LazyThreadSafetyMode.NONE) {
        intent.getParcelableArrayExtra("EXTRA_PREDEFINED_VIDEOS")
            ?.mapNotNull { it as Uri }
            ?.toTypedArray()
            ?: emptyArray()
    }
    /**
     * Picture-in-picture settings handed to the camera and checked against the editor license in
     * checkPipSupport.
     */
    private val pictureInPictureConfig: PipConfig? by lazy(LazyThreadSafetyMode.NONE) {
        intent.getParcelableExtra<PipConfig>("EXTRA_PICTURE_IN_PICTURE_CONFIG")
    }

    /**
     * Deferred restore of a saved fragment stack, built in handleRestoredStack. It runs directly
     * or after extraPermissionLauncher reports every permission granted. The empty default makes
     * an early call harmless.
     */
    private var pendingAction: () -> Unit = {}
    /**
     * All launchers are registered as field initializers, which meets the rule that registration
     * must happen before the activity is started. This one asks for storage access when a fragment
     * dismisses its prompt.
     */
    private val galleryPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            onGalleryPermissionsResult(permissions)
        }
    /**
     * Asks for camera and audio access on behalf of the top fragment; the result is reported to it
     * as a toggle.
     */
    private val cameraPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            onCameraPermissionsResult(permissions)
        }
    /**
     * Asks for the permissions the entry point needs. All granted routes the entry point; any
     * denial goes to handlePermissionDenied.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            onRequiredPermissionsResult(permissions)
        }
    /**
     * Single WRITE_EXTERNAL_STORAGE request made before export. Granted continues to
     * startEditorFlow; denied reports NO_PERMISSION to the top ExportListener.
     */
    private val storagePermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            onCameraPermissionGranted(granted)
        }
    /**
     * Requests the permissions a restored fragment stack still lacks. Any denial starts a new
     * session on the camera; otherwise pendingAction replays the stack.
     */
    private val extraPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            onStoragePermissionResult(permissions)
        }

    private var mode = Mode.NORMAL
    /**
     * Kept as a field so cancelImport can remove and re-add the same instance while its
     * confirmation dialog is open.
     */
    private val processResultObserver = Observer<ConsumableValue<ProcessState>> { state ->
        onProcessingResult(state)
    }
    private val exportResultObserver = Observer<ExportResult2> { result ->
        onExportResult(result)
    }
    /**
     * Export result seen on the previous call, stored at the end of onExportResult. It lets the
     * Progress branch tell the first Progress apart from the ones after it.
     */
    private var lastExportState: ExportResult2 = ExportResult2.Idle

    /**
     * Runs from onStart when the activity was not restored and permissions are held, and after the
     * required-permission request is fully granted. Each branch checks for existing fragments, so
     * a repeated call does not stack duplicates.
     */
    private fun routeEntryPoint() {
        when (entryPoint) {
            FlowScreen.CAMERA -> continueCameraFlow()
            FlowScreen.TRIMMER -> handleTrimmerFlow()
            FlowScreen.GALLERY -> handleGalleryFlow()
            FlowScreen.DRAFTS -> handleDraftsFlow()
            FlowScreen.EDITOR -> handleEditorFlow()
        }
    }

    /**
     * Acts only on an empty container, where it stops the view model session. When any screen is
     * already present, for example one replayed from a restored stack, nothing is done.
     */
    private fun continueCameraFlow() {
        if (getCameraFragment() == null &&
            getEditorFragment() == null &&
            getVideoTrimmerFragment() == null &&
            getTopFragment() == null
        ) {
            viewModel.stopSession()
        }
    }

    /**
     * Without predefined videos the trimmer entry opens nothing.
     */
    private fun handleTrimmerFlow() {
        if (predefinedVideos.isNotEmpty()) {
            routeTrimmerImport()
        }
    }

    /**
     * The drafts provider either asks for UI or returns a draft directly. A UI request is handled
     * against a weak reference to this activity and the container is shown; a returned draft goes
     * to onResult as if it had been picked. Any other result is ignored.
     */
    private fun handleDraftsFlow() {
        val draftsContentProvider = viewModel.draftsContentProvider
        val result = draftsContentProvider.createResult(applicationContext, bundleOf())
        if (result is ComponentResult.RequestUi) {
            draftsContentProvider.handleResult(WeakReference(this), result.intent) {}
            showFragmentContainer()
        } else if (result is ComponentResult.Content<*>) {
            onResult(result.content as Draft)
        }
    }

    private fun handleGalleryFlow() {
        // No predefined navigation required for gallery.
    }

    private fun handleEditorFlow() {
        if (predefinedVideos.isNotEmpty()) {
            importPredefinedVideos()
        }
    }

    /**
     * LiveData ignores a second observe call with the same observer and owner, so loadVideos can
     * call this for each import without duplicate callbacks.
     */
    private fun observeProcessingState() {
        viewModel.processingStateLiveData.observe(this, processResultObserver)
    }

    /**
     * The editor guard keeps repeated onStart calls from adding a second editor. Session ranges
     * are stored before the editor opens. With no usable ranges the container stays hidden and the
     * progress bar stays as it is.
     */
    private fun importPredefinedVideos() {
        if (getEditorFragment() == null) {
            val ranges = viewModel.createVideoRanges(predefinedVideos, entryPoint)
            if (ranges.isNotEmpty()) {
                viewModel.setSessionVideoRanges(ranges)
                openEditor(EditorArgs(VideoRangeList(ranges), false))
                showFragmentContainer()
            }
        }
    }

    /**
     * Opens the trimmer with returnToEditor set, under the same duplicate guard and empty-range
     * rule as importPredefinedVideos.
     */
    private fun routeTrimmerImport() {
        if (getVideoTrimmerFragment() == null) {
            val ranges = viewModel.createVideoRanges(predefinedVideos, entryPoint)
            if (ranges.isNotEmpty()) {
                openTrimmerFragment(VideoRangeList(ranges), audioTrackData, true)
                showFragmentContainer()
            }
        }
    }

    /**
     * A null or already consumed value falls through to else and changes nothing.
     */
    private fun onProcessingResult(state: ConsumableValue<ProcessState>) {
        when (val result = state.consume()) {
            is ProcessState.Loading -> {
                // From here until Success or Failure, Back asks to cancel the import instead of
                // navigating.
                mode = Mode.IMPORT_VIDEO
                findViewById<WaitDialogView>(R.id.videoCreationWaitDialog).apply {
                    visibility = View.VISIBLE
                    setText(R.string.alert_loading)
                    hideImage()
                }
            }
            is ProcessState.Success -> {
                mode = Mode.NORMAL
                // The wait dialog is not hidden here; in the NORMAL path the trimmer hides it
                // through onTrimmerReady once it is ready.
                applyVideoRanges(result.videoRangeList)
            }
            is ProcessState.Failure -> {
                mode = Mode.NORMAL
                findViewById<WaitDialogView>(R.id.videoCreationWaitDialog).visibility = View.GONE
                // The dialog is hidden first, so an error snackbar shown by handleCancelResult is
                // not covered by it.
                handleCancelResult(result)
            }
            else -> Unit
        }
    }

    /**
     * Wires three streams: editor arguments open the editor once per posted value, export results
     * drive the wait dialog and export listeners, and session state replays or resets the saved
     * screen stack.
     */
    private fun observeViewModel() {
        viewModel.sessionEntries.observe(this) { value ->
            value?.consume()
                ?.let { openEditor(it) }
        }
        viewModel.exportState.toMediatorLiveData().observe(this, exportResultObserver)
        viewModel.sessionManager.getSessionState().observe(this) { value ->
            value?.consume()?.let { state ->
                handleRestoredStack(state.session, state.restored)
            }
        }
    }

    /**
     * Drops the current session, starts a new one and opens the camera on it. Used when the
     * restore prompt is refused and when restore permissions are denied.
     */
    internal fun resetSession() {
        viewModel.discardLastSessionAndCreateNew()
        openCameraFragment()
    }

    /**
     * Reported once per successful onCreate with the entry point the activity was launched for.
     */
    private fun postFlowEvent() {
        AppAnalytics.report(
            AnalyticsEvent.VideoEditorOpened(entryPoint)
        )
    }

    /**
     * The audio track is stored on the view model before the camera is created.
     * executePendingTransactions commits the replacement at once, so lookups such as
     * getCameraFragment see the camera right after this call.
     */
    private fun openCameraFragment() {
        viewModel.setActiveAudioTrack(audioTrackData)
        val cameraFragment = CameraFragment.newInstance(audioTrackData, pictureInPictureConfig, SessionType.NEW_SESSION)
        supportFragmentManager.replaceFragment(
            cameraFragment,
            "CameraFragment",
            R.id.videoCreationFragmentContainer,
            true
        )
        supportFragmentManager.executePendingTransactions()
    }

    /**
     * Only shows or hides the progress bar.
     */
    override fun setProgress(active: Boolean) {
        setProgressVisible(active)
    }

    /**
     * Both the button and Back finish the activity, since the flow cannot run on this SDK.
     */
    private fun showNotSupportedDialog() {
        supportFragmentManager.showInfoDialog(
            getString(R.string.not_supported_dialog_description),
            getString(R.string.not_supported_dialog_close),
            onBtnClick = {
                finish()
            },
            onBack = {
                finish()
            }
        )
    }

    /**
     * Added to the back stack, so Back returns to the screen that was replaced.
     */
    internal fun openEditor(args: EditorArgs) {
        supportFragmentManager.replaceFragment(
            EditorFragment.newInstance(args),
            "EditorFragment",
            R.id.videoCreationFragmentContainer,
            true
        )
    }

    private fun openTextFragment(effect: ObjectEffect.TextEffect?) {
        val textFragment = TextEditorFragment.newInstance()
        textFragment.setCurrentEffect(effect)
        // Added over the screen that opened it, which stays among the fragments and so gets the
        // text through this activity's ObjectEffectListener calls.
        supportFragmentManager.beginTransaction()
            .add(R.id.videoCreationFragmentContainer, textFragment, "TextOnVideoFragment")
            .addToBackStack("TextOnVideoFragment")
            .commit()
    }

    private fun showTextOnMask() {
        supportFragmentManager.replaceFragmentWithOptions(
            TextOnMaskFragment.newInstance(),
            "TextOnMaskFragment",
            R.id.videoCreationFragmentContainer,
            true
        )
    }

    override fun onTextClicked() {
        showTextOnMask()
    }

    /**
     * With no effect the interaction screen gets a null id and starts a new interaction; otherwise
     * it gets the effect's uuid.
     */
    private fun openInteractionFragment(effect: ObjectEffect.InteractionEffect? = null) {
        supportFragmentManager.replaceFragmentWithOptions(
            InteractionOnVideoFragment.newInstance(effect?.uuid),
            "InteractionOnVideoFragment",
            R.id.videoCreationFragmentContainer,
            true
        )
    }

    fun openDefaultInteraction() {
        openInteractionFragment()
    }

    /**
     * Shown as a bottom sheet over the current screen rather than placed in the container.
     */
    override fun onInteractionClicked() {
        InteractionsBottomSheet.newInstance().show(supportFragmentManager, "EditorInteractionsDialog")
    }

    /**
     * InteractionEffect is deliberately ignored here. Interactions are opened through
     * onInteractionEffect and openDefaultInteraction.
     */
    override fun navigateTo(type: KClass<out ObjectEffect>, effect: ObjectEffect?) {
        when (type) {
            // A mismatched effect becomes null through the safe cast, and the text editor then
            // opens without one.
            ObjectEffect.TextEffect::class -> openTextFragment(effect as? ObjectEffect.TextEffect)
            ObjectEffect.StickerEffect::class -> showStickersDialog()
            ObjectEffect.InteractionEffect::class -> Unit
        }
    }

    /**
     * Shown as a dialog over the editor, not placed in the container.
     */
    private fun showStickersDialog() {
        EditorStickersFragment.newInstance()
            .show(supportFragmentManager, "EditorStickersDialog")
    }

    private fun showCoverImageFragment() {
        supportFragmentManager.replaceFragment(
            ExtendedCoverImageFragment.newInstance(),
            "ExtendedCoverImageFragment",
            R.id.videoCreationFragmentContainer,
            true
        )
    }

    /**
     * The fragment goes into the main container as a back-stack entry under the given tag; it is
     * not shown in a separate dialog window.
     */
    override fun showDialog(dialog: Fragment, tag: String) {
        supportFragmentManager.replaceFragment(
            dialog,
            tag,
            R.id.videoCreationFragmentContainer,
            true
        )
    }

    /**
     * The view model's launcher gets a weak reference, so it does not keep this activity alive.
     */
    override fun onEditorOpenMusic(
        videoRanges: VideoRangeList,
        trackDataList: List<TrackData>
    ) {
        viewModel.musicEditorLauncher.showDialog(
            R.id.videoCreationFragmentContainer,
            WeakReference(this),
            videoRanges,
            trackDataList
        )
    }

    /**
     * Passes the uuid of the effect being edited, or null for a new pixelate effect.
     */
    override fun onEditorOpenPixelate(videoRanges: VideoRangeList, effect: ObjectEffect.PixelateEffect?) {
        supportFragmentManager.replaceFragment(
            TimelineEffectEditorFragment.newInstance(videoRanges, effect?.uuid),
            "PixelateEditorFragment",
            R.id.videoCreationFragmentContainer,
            true
        )
    }

    /**
     * The answer arrives in onCameraPermissionGranted, which starts export only on a grant.
     */
    private fun startExportFlow() {
        storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    val isExportSuccessful: Boolean
        get() = viewModel.sessionManager.getSessionState().value?.value?.restored == true

    /**
     * The session entry point is updated first in both branches. A mask result starts a new
     * session and hands control to the navigator. Otherwise the cover setting decides: EXTENDED
     * opens the cover screen, whose setSource call resumes here; NONE continues at once; any other
     * value does nothing.
     */
    override fun onEditorDone(mask: Boolean) {
        viewModel.updateSessionEntryPoint()
        if (mask) {
            viewModel.discardLastSessionAndCreateNew()
            navigator.doAction(this)
        } else {
            when (viewModel.coverProvider) {
                ExtensionMode.EXTENDED -> showCoverImageFragment()

                ExtensionMode.NONE -> continueAfterPermissions()

                else -> Unit
            }
        }
    }

    /**
     * Trace with isPublishAllowed true: startExportFlow, storage request,
     * onCameraPermissionGranted(true), then startEditorFlow. With false, export starts without
     * asking.
     */
    private fun continueAfterPermissions() {
        if (viewModel.isPublishAllowed) {
            startExportFlow()
        } else {
            startEditorFlow()
        }
    }

    /**
     * Export is always started; the navigator is called only if the view model then reports export
     * as available.
     */
    private fun startEditorFlow() {
        viewModel.startExport(additionalExportData)
        if (viewModel.isExportAvailable) {
            navigator.doAction(this)
        }
    }

    override fun showPreview(
        bitmap: Bitmap,
        appearanceParams: TextOnVideoAppearanceParams,
        borderWidth: Float
    ) {
        // Forwarded to the topmost fragment implementing the listener (the object editor over the
        // editor). The activity is not in the fragment list, so this never calls itself. With no
        // such fragment, the call is dropped.
        supportFragmentManager.fragments
            .filterIsInstance<ObjectEffectListener>()
            .lastOrNull()
            ?.showPreview(bitmap, appearanceParams, borderWidth)
    }

    /**
     * Same forwarding rule as showPreview: the last listener fragment receives the call, and
     * nothing happens when none is present.
     */
    override fun onEffectSelected(effect: ObjectEffect.TextEffect) {
        supportFragmentManager.fragments
            .filterIsInstance<ObjectEffectListener>()
            .lastOrNull()
            ?.onEffectSelected(effect)
    }

    override fun onEffectDeselected(effect: ObjectEffect.TextEffect) {
        supportFragmentManager.fragments
            .filterIsInstance<ObjectEffectListener>()
            .lastOrNull()
            ?.onEffectDeselected(effect)
    }

    /**
     * Forwarded the same way; with no listener fragment nothing is cleared.
     */
    override fun clear() {
        supportFragmentManager.fragments
            .filterIsInstance<ObjectEffectListener>()
            .lastOrNull()
            ?.clear()
    }

    override fun onInteractionEffect(effect: ObjectEffect.InteractionEffect) {
        openInteractionFragment(effect)
    }

    /**
     * Called from the cover screen. When the export params state is null the uri is dropped, but
     * the flow still continues to export.
     */
    override fun setSource(coverUri: Uri) {
        viewModel.exportParamsHolder.state?.coverUri = coverUri
        continueAfterPermissions()
    }

    /**
     * Ranges are built and stored before the session starts. The editor opens later through the
     * sessionEntries observer, not directly here.
     */
    override fun onVideosRecorded(videos: List<MediaInfo>, trackData: TrackData?) {
        val ranges = videos.map { it.toRecordRange() }
        viewModel.setSessionVideoRanges(ranges)
        viewModel.startSessionWithVideos(videos, trackData)
        postEditorArgs(EditorArgs(VideoRangeList(ranges)))
    }

    override fun showVideoTrimmer(videos: List<MediaInfo>, trackData: TrackData?) {
        // Items that are already a VideoRecordRange keep their own ranges. Other media is converted.
        val ranges = videos.map { if (it is VideoRecordRange) it else it.toRecordRange() }
        // returnToEditor keeps its default of false on this path.
        openTrimmerFragment(VideoRangeList(ranges), trackData)
    }

    /**
     * The trimmed ranges and track replace the session ones before the editor is requested.
     */
    override fun onTrimmed(videoRanges: List<VideoRecordRange>, trackData: TrackData?) {
        viewModel.setRecordRanges(videoRanges, trackData)
        postEditorArgs(EditorArgs(VideoRangeList(videoRanges)))
    }

    /**
     * postValue may be called from any thread and is delivered later on the main thread. If
     * several values are posted before delivery, only the last one reaches the observer.
     */
    private fun postEditorArgs(editorArgs: EditorArgs) {
        viewModel.sessionEntries.postValue(ConsumableValue(editorArgs))
    }

    /**
     * A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, so the draft starts
     * from an empty container. The progress bar stays on until showFragmentContainer hides it.
     */
    override fun onResult(selectedDraft: Draft) {
        setProgressVisible(true)
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        viewModel.selectDraft(selectedDraft)
    }

    /**
     * The mode is stored on the view model first because applyVideoRanges and handleCancelResult
     * read it later. Only NORMAL and ADD_TO_TRIMMER with at least one uri reach loadVideos; every
     * other case returns early.
     */
    override fun onImport(mode: TrimmerMode, uris: List<Uri>) {
        viewModel.mode = mode
        when (mode) {
            TrimmerMode.NORMAL -> {
                if (uris.isEmpty()) {
                    // An empty pick in the normal flow counts as Back, so the empty screen is
                    // left.
                    onBackPressed()
                    return
                }
            }

            TrimmerMode.ADD_TO_TRIMMER -> {
                if (uris.isEmpty()) {
                    // When the trimmer is not on top, the screen above it is popped by its tag,
                    // which returns to the trimmer with nothing added.
                    if (getTopFragment() !is VideoTrimmerFragment) {
                        getTopFragment()?.tag?.let { supportFragmentManager.popBackStackByTag(it) }
                    }
                    return
                }
            }

            // Treated as picking audio: the picker screen is popped back to the camera, and only
            // the first uri becomes the camera's audio track. Videos are never loaded here.
            TrimmerMode.FEATURE_BACKGROUND -> {
                if (getTopFragment() !is CameraFragment) {
                    getTopFragment()?.tag?.let { supportFragmentManager.popBackStackByTag(it) }
                }
                if (uris.isNotEmpty()) {
                    getCameraFragment()?.addAudioTrack(uris.firstOrNull())
                }
                return
            }

            else -> return
        }
        loadVideos(uris)
    }

    /**
     * The observer is registered before processing starts, so the Loading state that follows is
     * seen.
     */
    private fun loadVideos(importedVideosUri: List<Uri>) {
        observeProcessingState()
        viewModel.processSelectedResources(importedVideosUri)
    }

    /**
     * This and the next three callbacks go through onBackPressed, so during an import or export
     * they cancel that work instead of leaving the screen.
     */
    override fun onEditorFinished() {
        onBackPressed()
    }

    override fun reset() {
        onBackPressed()
    }

    override fun onBackRequested() {
        onBackPressed()
    }

    override fun onClose() {
        onBackPressed()
    }

    /**
     * A failure cancelled by the user shows no message. A DataIoException maps to the no-space
     * message and any other cause to the generic one. Cleanup then follows the import mode: NORMAL
     * resets the view model session and ADD_TO_TRIMMER tells the trimmer to discard.
     */
    private fun handleCancelResult(result: ProcessState.Failure) {
        if (!result.byUser) {
            val errMsgRes = if (result.cause is DataIoException) {
                R.string.err_no_space_left
            } else {
                R.string.err_video_creation
            }
            showSnackbar(findViewById<FrameLayout>(R.id.videoCreationParentView), errMsgRes)
        }
        when (viewModel.mode) {
            TrimmerMode.NORMAL -> viewModel.resetSession()
            TrimmerMode.ADD_TO_TRIMMER -> getVideoTrimmerFragment()?.onDiscard()
            else -> Unit
        }
    }

    /**
     * Hides the wait dialog that the Loading state left visible during import.
     */
    override fun onTrimmerReady() {
        if (findViewById<WaitDialogView>(R.id.videoCreationWaitDialog).visibility == View.VISIBLE) {
            findViewById<WaitDialogView>(R.id.videoCreationWaitDialog).visibility = View.GONE
        }
    }

    /**
     * Relayed only when the top fragment is a BaseLayoutFragment; otherwise nothing happens.
     */
    fun onFragmentActionRequested() {
        (getTopFragment() as? BaseLayoutFragment)?.onLayoutReady()
    }

    /**
     * The window flag keeps the display on only while it is set, so every enable needs a matching
     * disable call.
     */
    override fun setScreenAlwaysOn(isEnabled: Boolean) {
        if (isEnabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * The observer is removed while the confirmation dialog is open, so processing states arriving
     * meanwhile do not change the screen. When it is registered again, LiveData delivers the
     * latest value, and a state that came in meanwhile is handled then.
     */
    private fun cancelImport() {
        viewModel.processingStateLiveData.removeObserver(processResultObserver)
        viewModel.confirmationDialogProvider.show(
            supportFragmentManager,
            ResetAlertType.RESET_ALL,
            onAllow = {
                mode = Mode.NORMAL
                viewModel.cancelProcessing()
                findViewById<WaitDialogView>(R.id.videoCreationWaitDialog).visibility = View.GONE
                observeProcessingState()
            },
            onCancel = {
                observeProcessingState()
            }
        )
    }

    /**
     * Results of the cancel arrive through the export state observer, which resets mode and the
     * wait dialog.
     */
    private fun cancelExport() {
        viewModel.cancelExport()
    }

    /**
     * An empty stack means nothing to restore: the draft files for the audio track are deleted and
     * the camera opens. Otherwise the permissions are collected per fragment. For example, a stack
     * of CameraFragment and EditorFragment needs camera and audio plus storage, with duplicates
     * removed, and only the ones not yet granted are requested.
     */
    private fun handleRestoredStack(stack: Stack<Fragment>, isFromDraft: Boolean) {
        if (stack.empty()) {
            viewModel.deleteDraftFiles(audioTrackData)
            openCameraFragment()
        } else {
            val permissions = stack.map {
                if (it is CameraFragment) {
                    getCameraAndAudioPermissions().toList()
                } else {
                    getStoragePermissions().toList()
                }
            }
                .flatten()
                .distinct()
            val dynamicPermissions = permissions.filter {
                ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
            }
            // Replays the stack in order, each fragment as a back-stack entry tagged with its
            // class's simple name, so the last one ends up on top.
            pendingAction = {
                stack.forEach { fragment ->
                    supportFragmentManager.replaceFragment(
                        fragment,
                        fragment.javaClass.simpleName,
                        R.id.videoCreationFragmentContainer,
                        true
                    )
                }
                showFragmentContainer()
            }
            val requestPermissions: () -> Unit = {
                extraPermissionLauncher.launch(dynamicPermissions.toTypedArray())
            }
            // With every permission already held, the restore runs directly; otherwise it runs
            // only after the request grants all of them.
            val proceedAction = if (dynamicPermissions.isEmpty()) pendingAction else requestPermissions
            // A session restored from a draft skips the restore prompt and proceeds right away.
            if (isFromDraft) {
                // A draft restore still lets the drafts provider show its UI before the screens
                // are replayed.
                val draftsContentProvider = viewModel.draftsContentProvider
                val result = draftsContentProvider.createResult(this, bundleOf())
                if (result is ComponentResult.RequestUi) {
                    draftsContentProvider.handleResult(WeakReference(this), result.intent) {}
                }
                proceedAction()
            } else {
                // Confirm restores the session. Discard (and Back) discards it and opens the camera
                // on a new one.
                showCreationFlow(
                    alert = DraftAlertType.RESTORE,
                    onConfirm = proceedAction,
                    onCancel = { resetSession() },
                    onDiscard = { resetSession() }
                )
            }
        }
    }

    /**
     * An empty list changes nothing. NORMAL opens the trimmer with the view model's active audio
     * track. ADD_TO_TRIMMER pops any screen above the trimmer, then adds the ranges to the
     * existing trimmer; with no trimmer present they are dropped.
     */
    private fun applyVideoRanges(videoRanges: VideoRangeList) {
        if (videoRanges.data.isNotEmpty()) {
            when (viewModel.mode) {
                TrimmerMode.NORMAL -> {
                    openTrimmerFragment(videoRanges, viewModel.activeAudioTrack)
                }

                TrimmerMode.ADD_TO_TRIMMER -> {
                    if (getTopFragment() !is VideoTrimmerFragment) {
                        getTopFragment()?.tag?.let { supportFragmentManager.popBackStackByTag(it) }
                    }
                    getVideoTrimmerFragment()?.applyTrimRanges(videoRanges.data)
                }

                else -> Unit
            }
        }
    }

    /**
     * The last newInstance argument is always false from this activity, and returnToEditor
     * defaults to false.
     */
    private fun openTrimmerFragment(
        videoRangeList: VideoRangeList,
        trackData: TrackData?,
        returnToEditor: Boolean = false
    ) {
        supportFragmentManager.replaceFragment(
            VideoTrimmerFragment.newInstance(videoRangeList, trackData, returnToEditor, false),
            "VideoTrimmerFragment",
            R.id.videoCreationFragmentContainer,
            true
        )
    }

    /**
     * The listener is looked up before the branches, so every branch reports to the fragment that
     * was on top when the result arrived.
     */
    private fun onExportResult(result: ExportResult2) {
        val exportListener = getTopFragment() as? ExportListener
        when (result) {
            is ExportResult2.Started -> {
                mode = Mode.EXPORT_VIDEO
            }
            is ExportResult2.Idle -> {
                // Idle after an export is treated as a cancellation: the dialog closes and the top
                // fragment hears CANCELLED.
                mode = Mode.NORMAL
                findViewById<WaitDialogView>(R.id.videoCreationWaitDialog).apply {
                    visibility = View.GONE
                }
                exportListener?.onError(ErrorReason.CANCELLED)
            }
            is ExportResult2.Error -> {
                mode = Mode.NORMAL
                findViewById<WaitDialogView>(R.id.videoCreationWaitDialog).apply {
                    visibility = View.GONE
                }
                // The message comes from the error's type, so each error kind brings its own text.
                showSnackbar(findViewById<FrameLayout>(R.id.videoCreationParentView), result.type.messageResId)
                exportListener?.onError(ErrorReason.FAILED)
            }
            is ExportResult2.Progress -> {
                mode = Mode.EXPORT_VIDEO
                findViewById<WaitDialogView>(R.id.videoCreationWaitDialog).apply {
                    visibility = View.VISIBLE
                    setText(R.string.editor_exporting)
                    // The preview is loaded only when its uri is not empty; otherwise the dialog
                    // keeps its current image.
                    result.preview.takeIf { it.isNotEmptyUri() }?.let { uri ->
                        loadUri(uri)
                    }
                }
                // Runs only on the first Progress after a non-Progress result. For example,
                // Started, Progress, Progress calls onCancel once, on the first Progress.
                if (lastExportState !is ExportResult2.Progress) {
                    exportListener?.onCancel()
                }
            }
            is ExportResult2.Success -> {
                mode = Mode.NORMAL
                findViewById<WaitDialogView>(R.id.videoCreationWaitDialog).apply {
                    visibility = View.GONE
                }
                navigator.doAction(this, result)
            }
            else -> Unit
        }
        // Stored after the branches, so the check above always compares against the previous
        // result.
        lastExportState = result
    }

    /**
     * Any false value starts a new session on the camera. An empty map contains no false value and
     * so runs pendingAction.
     */
    private fun onStoragePermissionResult(permissions: Map<String, Boolean>) {
        val isDenied = permissions.containsValue(false)
        if (isDenied) {
            resetSession()
        } else {
            pendingAction()
        }
    }

    override fun showVideoContainer() {
        showFragmentContainer()
    }

    /**
     * Thin wrapper around the confirmation dialog provider; each callback defaults to a no-op.
     */
    private fun showCreationFlow(
        alert: AlertResources,
        isFromBackStack: Boolean = false,
        onConfirm: () -> Unit = {},
        onCancel: () -> Unit = {},
        onDiscard: () -> Unit = {}
    ) {
        viewModel.confirmationDialogProvider.show(
            supportFragmentManager,
            alert,
            isFromBackStack,
            onConfirm,
            onCancel,
            onDiscard
        )
    }

    /**
     * Receives the WRITE_EXTERNAL_STORAGE answer requested by startExportFlow.
     */
    private fun onCameraPermissionGranted(isGranted: Boolean) {
        if (isGranted) {
            startEditorFlow()
        } else {
            (getTopFragment() as? ExportListener)?.onError(ErrorReason.NO_PERMISSION)
        }
    }

    /**
     * Forwarded to the last fragment implementing ResultCallback; the activity is not in that
     * list, so it never calls itself.
     */
    override fun onResult(params: StickerEffectCreationParams) {
        supportFragmentManager.fragments
            .filterIsInstance<ResultCallback>()
            .lastOrNull()
            ?.onResult(params)
    }

    /**
     * all on an empty map is true, so an empty result counts as granted. Any denial points the
     * user to app settings.
     */
    private fun onGalleryPermissionsResult(permissions: Map<String, Boolean>) {
        val areAllGranted = permissions.values.all { it }
        (getTopFragment() as? VisibilityListener)?.onVisibilityChanged(areAllGranted)

        if (!areAllGranted) {
            supportFragmentManager.showInfoDialog(
                msg = getString(R.string.permission_gallery_description_message),
                btnTitle = getString(R.string.permission_dialog_settings),
                onBtnClick = {
                    this.openAppSettings()
                }
            )
        }
    }

    private fun requestCameraPermission() {
        cameraPermissionLauncher.launch(getCameraAndAudioPermissions())
    }

    /**
     * Rationale is a runtime permission feature from API 23. When the system says a rationale
     * should be shown, an explanation with an Allow button comes first; otherwise the request is
     * made directly.
     */
    override fun onDismiss() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            shouldShowRationale(getStoragePermissions())
        ) {
            supportFragmentManager.showInfoDialog(
                msg = getString(R.string.permission_gallery_description_message),
                btnTitle = getString(R.string.permission_dialog_allow),
                onBtnClick = {
                    this.requestGalleryPermission()
                }
            )
        } else {
            requestGalleryPermission()
        }
    }

    private fun requestGalleryPermission() {
        galleryPermissionLauncher.launch(getStoragePermissions())
    }

    /**
     * Camera counterpart of onDismiss: explanation first when a rationale is due, else a direct
     * request.
     */
    fun doAction() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            shouldShowRationale(getCameraAndAudioPermissions())
        ) {
            supportFragmentManager.showInfoDialog(
                msg = getString(R.string.permission_camera_description_message),
                btnTitle = getString(R.string.permission_dialog_allow),
                onBtnClick = {
                    this.requestCameraPermission()
                }
            )
        } else {
            requestCameraPermission()
        }
    }

    /**
     * The top fragment, if it is a ToggleListener, is told whether all permissions were granted
     * before any settings prompt is shown.
     */
    private fun onCameraPermissionsResult(permissions: Map<String, Boolean>) {
        val areAllGranted = permissions.values.all { it }
        (getTopFragment() as? ToggleListener)?.onToggled(areAllGranted)

        if (!areAllGranted) {
            supportFragmentManager.showInfoDialog(
                msg = getString(R.string.permission_camera_description_message),
                btnTitle = getString(R.string.permission_dialog_settings),
                onBtnClick = {
                    this.openAppSettings()
                }
            )
        }
    }

    /**
     * Only the denied names are passed on; a full grant continues to routeEntryPoint.
     */
    private fun onRequiredPermissionsResult(permissions: Map<String, Boolean>) {
        if (permissions.containsValue(false)) {
            permissions
                .filterNot { (_, isGranted) -> isGranted }
                .let { deniedPermissions ->
                    handlePermissionDenied(deniedPermissions.keys.toTypedArray())
                }
        } else {
            routeEntryPoint()
        }
    }

    /**
     * Explanation shown with the permission prompts, chosen by entry point.
     */
    private val permissionDescription: String
        get() = when (entryPoint) {
            FlowScreen.CAMERA -> getString(R.string.permission_camera_description_message)
            FlowScreen.TRIMMER -> getString(R.string.permission_trimmer_description_message)
            FlowScreen.GALLERY -> getString(R.string.permission_gallery_description_message)
            FlowScreen.DRAFTS -> getString(R.string.permission_drafts_description_message)
            FlowScreen.EDITOR -> getString(R.string.permission_editor_description_message)
        }

    /**
     * Read in onCreate, onStart and the required-permission request; only the camera entry needs
     * camera and audio, every other entry needs storage.
     */
    private val requiredPermissions: Array<String>
        get() = when (entryPoint) {
            FlowScreen.CAMERA -> getCameraAndAudioPermissions()
            else -> getStoragePermissions()
        }

    /**
     * The camera screen is removed first so it cannot run without access. If every denied
     * permission still allows a rationale, Allow asks again. Otherwise the user is sent to
     * settings; for example, two denials where one returns false for the rationale check lead to
     * settings. Back finishes in both cases.
     */
    private fun handlePermissionDenied(deniedPermissions: Array<String>) {
        if (getCameraFragment() != null) {
            supportFragmentManager.popBackStackByTag("CameraFragment")
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && deniedPermissions.all {
                shouldShowRequestPermissionRationale(
                    it
                )
            }) {
            supportFragmentManager.showInfoDialog(
                permissionDescription,
                btnTitle = getString(R.string.permission_dialog_allow),
                onBtnClick = {
                    requestRequiredPermissions()
                },
                onBack = {
                    finish()
                }
            )
        } else {
            supportFragmentManager.showInfoDialog(
                permissionDescription,
                btnTitle = getString(R.string.permission_dialog_settings),
                onBtnClick = {
                    this.openAppSettings()
                },
                onBack = {
                    finish()
                }
            )
        }
    }

    private fun requestRequiredPermissions() {
        permissionLauncher.launch(requiredPermissions)
    }

    /**
     * Hides the progress bar and shows the container; used wherever a screen has been placed or
     * restored.
     */
    internal fun showFragmentContainer() {
        setProgressVisible(false)
        findViewById<FragmentContainerView>(R.id.videoCreationFragmentContainer).visibility = View.VISIBLE
    }

    private fun setProgressVisible(isVisible: Boolean) {
        findViewById<ProgressBar>(R.id.progressBar).visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Applies only to the camera entry. A non-empty picture-in-picture video without an editor
     * license shows a snackbar and calls onNotSupported, which onCreate passes as finish.
     */
    private fun checkPipSupport(onNotSupported: () -> Unit) {
        if (entryPoint == FlowScreen.CAMERA) {
            val pipVideo = pictureInPictureConfig?.video
            val isPipPresent = pipVideo != null && pipVideo.isNotEmptyUri()
            if (isPipPresent && !viewModel.isEditorLicensed) {
                showSnackbar(findViewById<FrameLayout>(R.id.videoCreationParentView), R.string.pip_not_supported)
                onNotSupported()
            }
        }
    }

    /**
     * While importing or exporting, Back only starts cancellation. Otherwise the default handling
     * pops a screen, and the activity finishes once the back stack is empty.
     */
    override fun onBackPressed() {
        when (mode) {
            Mode.IMPORT_VIDEO -> {
                cancelImport()
            }

            Mode.EXPORT_VIDEO -> {
                cancelExport()
            }

            Mode.NORMAL -> {
                super.onBackPressed()
                if (supportFragmentManager.backStackEntryCount == 0) {
                    finish()
                }
            }
        }
    }

    /**
     * super.onCreate must run even on the early exit. Passing null keeps saved fragments from
     * being restored into an activity that is closing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (!VideoEditorUtils.isLicenseValid()) {
            // The editor cannot be used, so the flow is closed right away
            super.onCreate(null)
            finish()
            return
        }
        super.onCreate(savedInstanceState)
        initializeActivity(this)
        viewModel = getViewModel()
        setContentView(R.layout.activity_video_creation)
        val waitDialog = findViewById<WaitDialogView>(R.id.videoCreationWaitDialog)
        waitDialog.setImageLoader(imageLoader)
        // The view model must exist before this call, since the check reads its license state.
        checkPipSupport(::finish)

        // Without the required permissions, screens restored by the system are removed so they
        // cannot run; onStart then asks for access.
        if (!hasPermissions(requiredPermissions)) {
            supportFragmentManager.removeAllFragments()
        }
        viewModel.completeExport()
        // Observers start after the view model and layout exist, because their callbacks touch
        // both.
        observeViewModel()
        postFlowEvent()

        // Recorded last, after the setup above.
        isRestored = savedInstanceState != null
    }

    /**
     * Runs on every start. SDK support is checked first, then permissions. Held permissions either
     * reveal a restored container or route the entry point. A due rationale shows an explanation
     * first; otherwise the request is made directly.
     */
    override fun onStart() {
        super.onStart()
        if (!viewModel.isSdkCompatible) {
            showNotSupportedDialog()
        } else if (hasPermissions(requiredPermissions)) {
            if (isRestored) {
                showFragmentContainer()
            } else {
                routeEntryPoint()
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            shouldShowRationale(requiredPermissions)
        ) {
            supportFragmentManager.showInfoDialog(
                permissionDescription,
                btnTitle = getString(R.string.permission_dialog_allow),
                onBtnClick = {
                    requestRequiredPermissions()
                },
                onBack = {
                    finish()
                }
            )
        } else {
            requestRequiredPermissions()
        }
    }

    /**
     * Ignores the passed animations and always uses the slide pair.
     */
    override fun overridePendingTransition(enterAnim: Int, exitAnim: Int) {
        super.overridePendingTransition(R.anim.slide_down, R.anim.slide_up)
    }

    companion object {

        /**
         * The only public way to build a launch intent; it always starts at the camera with no
         * predefined videos.
         */
        fun newIntent(
            context: Context,
            pictureInPictureConfig: PipConfig?,
            additionalExportData: Parcelable?,
            audioTrackData: TrackData?
        ): Intent {
            return buildIntent(
                context = context,
                additionalExportData = additionalExportData,
                audioTrackData = audioTrackData,
                pictureInPictureConfig = pictureInPictureConfig,
                entryPoint = FlowScreen.CAMERA
            )
        }

        /**
         * Each extra key matches one of the lazy readers above. The uris default to an empty
         * array, so EXTRA_PREDEFINED_VIDEOS is always present.
         */
        private fun buildIntent(
            context: Context,
            additionalExportData: Parcelable? = null,
            audioTrackData: TrackData? = null,
            uris: Array<Uri> = emptyArray(),
            pictureInPictureConfig: PipConfig? = null,
            entryPoint: FlowScreen
        ): Intent = Intent(context, VideoCreationActivity::class.java)
            .putExtra("EXTRA_ADDITIONAL_EXPORT_DATA", additionalExportData)
            .putExtra("EXTRA_AUDIO_TRACK_DATA", audioTrackData)
            .putExtra("EXTRA_PREDEFINED_VIDEOS", uris)
            .putExtra("EXTRA_PICTURE_IN_PICTURE_CONFIG", pictureInPictureConfig)
            .putExtra("EXTRA_ENTRY_POINT", entryPoint)

    }
}
