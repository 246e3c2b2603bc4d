/*
 * Backs a camera recording screen by holding preview, recording, effect, music, picture-in-picture
 * and timer state as LiveData and forwarding user actions to the camera controller, the AR effect
 * handler, the audio player, the draft repository and the session storage. setupCamera hands
 * cameraListener to cameraHelper.startPreview, and the camera's callbacks then write into the
 * LiveData fields here. onFileSaved pushes each finished clip into recordingSession. The session's
 * running total drives the duration checks (getRemainingMs, isNearLimit, checkMaxDuration,
 * checkMinDuration) and the position music resumes from. setupCamera registers a forever observer
 * on the PiP layouts that releaseCapture removes, so the two are meant to be called as a pair.
 * Slow work (file checks, duration reads, storage and draft writes) is launched in viewModelScope,
 * mostly on the IO dispatcher, with results sent back through LiveData.
 */
package com.fenriro.sdk.camera.viewmodel

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.StatFs
import android.util.Log
import android.util.Size
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import androidx.core.net.toFile
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenriro.android.sdk.camera.CameraListener
import com.fenriro.android.sdk.camera.CameraFacing
import com.fenriro.android.sdk.camera.MicCaptureMode
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.ar.handler.CameraAREffectHandler
import com.fenriro.sdk.ar.handler.CameraConfig
import com.fenriro.sdk.ar.handler.CameraFacingProvider
import com.fenriro.sdk.ar.handler.CameraController
import com.fenriro.sdk.ar.handler.CameraPreferences
import com.fenriro.sdk.ar.handler.CameraStorage
import com.fenriro.sdk.camera.domain.CameraUiConfig
import com.fenriro.sdk.ar.handler.CheckableThumbsHolder
import com.fenriro.sdk.ar.handler.EffectListProvider
import com.fenriro.sdk.ar.handler.Clock
import com.fenriro.sdk.ar.handler.CameraOverlay
import com.fenriro.sdk.ar.handler.TimerEntry
import com.fenriro.sdk.ar.handler.CameraModeSource
import com.fenriro.sdk.ar.handler.isPositive
import com.fenriro.sdk.camera.domain.CheckableSimpleGalleryResource
import com.fenriro.sdk.camera.entity.DurationLimitException
import com.fenriro.sdk.camera.domain.CameraMuteMicConfig
import com.fenriro.sdk.camera.entity.NotEnoughSpaceException
import com.fenriro.sdk.ar.handler.PipAction
import com.fenriro.sdk.ar.handler.PipLayoutMode
import com.fenriro.sdk.camera.domain.PipSourceParams
import com.fenriro.sdk.camera.domain.VideoRecordingTimeline
import com.fenriro.sdk.core.PerformanceSource
import com.fenriro.sdk.core.ResolutionTable
import com.fenriro.sdk.core.SizeResolver
import com.fenriro.sdk.core.AppDispatchers
import com.fenriro.sdk.core.data.MediaPlayer
import com.fenriro.sdk.core.data.DraftHolder
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.data.DraftRepository
import com.fenriro.sdk.core.data.UriProvider
import com.fenriro.sdk.core.data.MusicPlaybackParams
import com.fenriro.sdk.core.data.ResourceKeys
import com.fenriro.sdk.core.data.ScreenAction
import com.fenriro.sdk.core.data.Session
import com.fenriro.sdk.core.data.SessionStorage
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.EffectType
import com.fenriro.sdk.core.data.FileChecker
import com.fenriro.sdk.core.media.AspectRatioProvider
import com.fenriro.sdk.core.media.EffectHandler
import com.fenriro.sdk.core.media.GalleryMediaContract
import com.fenriro.sdk.core.media.TrimmerMode
import com.fenriro.sdk.core.domain.ImageToVideoMaker
import com.fenriro.sdk.core.media.TrackPickContract
import com.fenriro.sdk.core.effect.CheckableArEffect
import com.fenriro.sdk.core.extensions.sortedByOrder
import com.fenriro.sdk.core.media2.RecordingParams
import com.fenriro.sdk.core.media2.MediaDuration
import com.fenriro.sdk.core.media2.MediaFileNameHelper
import com.fenriro.sdk.core.media2.MediaInfo
import com.fenriro.sdk.core.media.source.EmptyMediaSource
import com.fenriro.sdk.core.media.source.PageSource
import com.fenriro.sdk.core.pip.params.PiPParamsComposition
import com.fenriro.sdk.core.ui.ScreenComponent
import com.fenriro.sdk.core.ui.ConsumableValue
import com.fenriro.sdk.core.ui.PopupFactory
import com.fenriro.sdk.core.ui.ScaleFactor
import com.fenriro.sdk.core.alertdialog.AlertDialogPresenter
import com.fenriro.sdk.core.ui.postUnitEvent
import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import androidx.core.net.toUri
import com.fenriro.sdk.camera.domain.AlertArgumentException
import com.fenriro.sdk.camera.domain.AlertStateException
import com.fenriro.sdk.core.data.FileStatus
import com.fenriro.sdk.core.media.BackgroundEffectHandler
import com.fenriro.sdk.core.media.BackgroundParams
import com.fenriro.sdk.core.media.source.MediaSource as BackgroundMediaSource
import com.fenriro.sdk.core.media.source.VideoMediaSource
import com.fenriro.sdk.camera.R
import com.fenriro.sdk.camera.effects.BackgroundSeparationManager
import com.fenriro.sdk.camera.effects.EffectResourcesLoader
import com.fenriro.sdk.core.domain.MediaItem
import com.fenriro.sdk.core.effect.isLocal
import com.fenriro.sdk.core.extensions.isEmptyUri
import com.fenriro.sdk.core.extensions.launchCoroutine
import com.fenriro.sdk.effect_player.EffectInfo

import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToLong
import kotlin.properties.Delegates

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * predefinedPictureInPictureVideo is a plain constructor parameter, not a property; only the
 * pipSourceParams initializer reads it. mediaLimit caps NORMAL gallery picks, and
 * maxBackgroundVideoDuration is compared with a VideoMediaSource's duration in
 * toggleBgSeparationSelection.
 */
internal class CameraViewModel(
    private val cameraConfig: CameraConfig,
    private val captureEnabled: Boolean,
    private val confirmationDialogProvider: AlertDialogPresenter,
    private val trackDataValidator: TrackDataValidator,
    private val timerActionProvider: CameraOverlay,
    private val timerStateProvider: CameraModeSource,
    private val draftsPopUpManager: PopupFactory,
    private val arEffectHandler: CameraAREffectHandler,
    private val cameraSessionHelper: CameraStorage,
    private val audioTrackHolder: DraftHolder,
    private val audioPlayer: MediaPlayer,
    private val lastMediaResourceProvider: UriProvider,
    private val cameraHelper: CameraController,
    private val imageToVideoMaker: ImageToVideoMaker,
    private val mediaSizeResolver: SizeResolver,
    private val mediaResolutionProvider: ResolutionTable,
    private val slideshowVideoDurationProvider: Clock,
    private val hardwareClassProvider: PerformanceSource,
    private val musicTrackProvider: ScreenComponent<TrackData, Fragment>,
    private val mediaContentProvider: ScreenComponent<List<Uri>, Fragment>,
    private val musicPlaybackParams: MusicPlaybackParams,
    private val checkableThumbsHolder: CheckableThumbsHolder,
    private val cameraFacingManager: CameraFacingProvider,
    predefinedPictureInPictureVideo: Uri,
    private val videoValidator: FileChecker,
    private val context: Context,
    private val pipLayoutProvider: EffectListProvider,
    private val mediaLimit: Int,
    private val simpleMediaDataProvider: PageSource,
    private val draftManager: DraftRepository,
    private val cameraPreference: CameraPreferences,
    private val muteMicConfig: CameraMuteMicConfig,
    private val videoDurationExtractor: MediaDuration,
    private val audioDurationExtractor: MediaDuration,
    private val aspectRatioProvider: AspectRatioProvider,
    private val effectResourcesLoader: EffectResourcesLoader,
    private val backgroundSeparationManager: BackgroundSeparationManager,
    private val sessionStorage: SessionStorage,
    private val maxBackgroundVideoDuration: Long
) : ViewModel() {

    // Result of loadLastMedia or importVideo: Content carries a usable video uri, and Empty means
    // no last media was found. The library MediaSource is imported as BackgroundMediaSource so
    // that this nested name stays unambiguous inside the class.
    sealed class MediaSource {
        object Empty : MediaSource()
        data class Content(val sourceUri: Uri) : MediaSource()
    }

    /**
     * Recording time in milliseconds that fits into the available storage space
     */
    private var availableRecordingMs: Long = 0L

    // Length of the track applied through applyTrack, or 0 when there is no track or its duration
    // could not be read; getMaxDurationMs treats 0 as no track limit.
    private var trackDurationMs: Long = 0L

    // Extra stop point relative to the recorded total, used by isNearLimit while a clip records.
    // Example: a stop position of 9000 ms with 5000 ms already recorded gives 4000, so the limit
    // is reported once the current clip reaches 4000 ms. resetRecordings sets it back to 0, which
    // turns the check off.
    private var recordedTimeOffset: Long = 0L

    // The resource last passed to selectGalleryResource; applySelectedBackground compares against
    // it to drop background loads that finish after the selection has moved on.
    private var selectedGalleryResource: BackgroundMediaSource? = null

    // Computed on first read (isPipEnabled, getMaxDurationMs or setupCamera), not at construction,
    // so the PiP mute setting overrides the normal-mode value from init only at that moment.
    // LazyThreadSafetyMode.NONE adds no locking, so the first read is expected from a single
    // thread.
    private val pipSourceParams: PipSourceParams? by lazy(LazyThreadSafetyMode.NONE) {
        val params = getPipSourceParams(predefinedPictureInPictureVideo)
        if (params != null) {
            setMicMuted(muteMicConfig.muteInPipMode)
        }
        params
    }

    // One-shot events: loadLastMedia sets them on the main thread and importVideo posts them from
    // the IO dispatcher.
    private val mediaSourceEvents = MutableLiveData<ConsumableValue<MediaSource>>()

    // Ordered clips of the current take. onFileSaved and updateCurrentSession push,
    // removeLastVideo pops and resetSession clears; getTotalDuration is the base for every
    // remaining-time check.
    private val recordingSession = VideoRecordingTimeline(
        minDurationMs = cameraConfig.minRecordedTotalVideoDurationMs
    )

    private val timerStateLiveData = MutableLiveData<TimerEntry>()

    // Starts with a top offset of 0 and the full-HD size fitted to the aspect ratio, then follows
    // the surface size through observeSurface. Only a real change rebuilds the PiP layouts, which
    // keeps the checked index. It must stay declared above pipLayoutsLiveData, whose initializer
    // calls buildPipLayouts and reads this value.
    var previewState: ScreenSizeParams = ScreenSizeParams(0, resolvePreviewSize())
        set(value) {
            if (field != value) {
                field = value
                updateSelectedIndex()
            }
        }

    // Built at construction with the first layout checked; every later rebuild goes through
    // buildPipLayouts, which checks at most the item at the given index.
    private val pipLayoutsLiveData =
        MutableLiveData<List<CheckableData<PipLayoutMode>>>(buildPipLayouts())

    // Registered with observeForever, so it is not tied to any lifecycle and stays active until
    // releaseCapture removes it. With PiP on, it applies the checked layout's composition to the
    // camera. With PiP off, it applies the default composition whatever the list holds.
    private val pipLayoutsObserver = Observer<List<CheckableData<PipLayoutMode>>> { layouts ->
        if (isPipEnabled()) {
            // If no layout is checked (an empty list, or an index that matched nothing), the
            // observer returns without touching the camera composition.
            val settings = layouts.firstOrNull { it.checked }?.data ?: return@Observer
            cameraHelper.applyComposition(settings.getSource())
        } else {
            cameraHelper.applyComposition(PiPParamsComposition.DEFAULT)
        }
    }

    // NORMAL means no panel is open; toggleEditorMode switches between it and the panel modes.
    private val modeLiveData = MutableLiveData(CameraMode.NORMAL)
    private val pictureLiveData = MutableLiveData<ConsumableValue<Bitmap>>()
    private val captureFinishedEvents = MutableLiveData<ConsumableValue<Unit>>()
    private val videoRecordEvents = MutableLiveData<ConsumableValue<MediaInfo>>()
    private val recordingErrorEvents = MutableLiveData<ConsumableValue<Exception>>()
    // This and the following six fields are the effect handler's own LiveData objects, not new
    // ones, so anything the handler sets on them reaches observers of this ViewModel directly.
    private val cameraErrorEvents: MutableLiveData<ConsumableValue<Exception>> = arEffectHandler.errorLiveData
    private val effectLoadingLiveData: MutableLiveData<ConsumableValue<Boolean>> = arEffectHandler.loadingState
    private val colorEffectEvents: MutableLiveData<ConsumableValue<Boolean>> = arEffectHandler.getColorEffectEvents()
    private val effectsAvailableLiveData: MutableLiveData<ConsumableValue<Boolean>> = arEffectHandler.availabilityLiveData
    private val effectsChangedEvents: MutableLiveData<Boolean> = arEffectHandler.hasChanges
    private val checkableEffectsLiveData: MutableLiveData<List<CheckableArEffect>> =
        arEffectHandler.getCheckableEffects()
    private val currentEffectLiveData: MutableLiveData<EffectHandler> = arEffectHandler.effectStateLiveData
    private val noSpaceEvents = MutableLiveData<ConsumableValue<Boolean>>()
    private val recordingLimitEvents = MutableLiveData<ConsumableValue<Boolean>>()
    private val throwableEvents = MutableLiveData<ConsumableValue<Throwable>>()
    private val stopPositionEvents = MutableLiveData<ConsumableValue<Unit>>()
    // Starts at the DEFAULT_SPEED instance itself; hasChanges compares with === against that
    // instance, so only the same object counts as the default speed. getSpeed fails if this is
    // ever null.
    private var speedLiveData = MutableLiveData<ScaleFactor>(DEFAULT_SPEED)
    // The initial facing comes from cameraFacingManager, which setCameraFacing also writes, so a
    // later screen opens with the last facing chosen.
    private val cameraFacingLiveData = MutableLiveData<CameraFacing>(cameraFacingManager.getCameraFacing())
    // The published flag that startCameraPreview hands to the camera when it starts; it is false
    // until toggleFlash or setFlashEnabled changes it.
    private val flashLiveData = MutableLiveData<Boolean>(false)
    // Starts unmuted, but init immediately applies the normal-mode config, so observers first see
    // the configured value.
    private val micMutedLiveData = MutableLiveData<Boolean>(false)
    private val videoDurationsEvents = MutableLiveData<ConsumableValue<List<Long>>>()
    private val countdownLiveData = MutableLiveData<Int>()
    private val orientationLiveData = MutableLiveData<Int>()
    private val debugMessageLiveData = MutableLiveData<String>()
    private val sizeLiveData = MutableLiveData<Pair<Int, Int>>()
    private val recordingLiveData = MutableLiveData<Boolean>()
    private val recordingProgressLiveData = MutableLiveData<Int>()
    private val thumbsLiveData: LiveData<List<CheckableSimpleGalleryResource>> = checkableThumbsHolder.thumbs
    private val screenActionEvents = MutableLiveData<ConsumableValue<ScreenAction>>()
    // Supplies the timestamp used as each clip's recording id in startRecording.
    private val recordNameProvider = MediaFileNameHelper()
    // Filled by setupMasks from the effect handler's list, re-sorted on every update.
    private val masksLiveData = MediatorLiveData<List<CheckableArEffect>>()
    // Reads the track from the draft holder; selectedTrackData writes to the same holder, so a
    // change there shows up here.
    private val trackLiveData: LiveData<TrackData> = audioTrackHolder.observeDraft()

    // Each assignment, even one that repeats the current value, is written to the draft holder;
    // changeTrack only assigns when the track actually differs.
    private var selectedTrackData: TrackData? by Delegates.observable<TrackData?>(null) { _, _, newValue ->
        audioTrackHolder.setDraft(newValue)
    }

    // Set to true by startCameraPreview and back to false by stopCameraPreview or by the camera's
    // onCameraClosed callback.
    private val cameraOpenedLiveData = MutableLiveData(false)
    // Cleared the first time shouldShowPipHint returns true, so the hint is offered at most once
    // per ViewModel.
    private var isFirstPipHint = true

    // Handed to cameraHelper.startPreview in setupCamera. Most callbacks assign LiveData.value
    // directly, which LiveData allows only on the main thread. onFlashChanged is the exception and
    // uses postValue.
    private val cameraListener = object : CameraListener {

        override fun onCameraClosed() {
            cameraOpenedLiveData.value = false
        }

        override fun onCountdown(value: Int) {
            countdownLiveData.value = value
        }

        override fun onSizeChanged(width: Int, height: Int) {
            sizeLiveData.value = Pair(width, height)
        }

        override fun onFrameMetadata(
            timestampMillis: Int,
            size: Size,
            captureMs: Long,
            captureFps: FloatArray
        ) {
        }

        override fun onPreviewBitmap(picture: Bitmap) {
            postPicture(picture)
        }

        // A clip is kept only when it has a positive duration. It is stored in memory with the
        // speed current at save time, and its file is added to the stored session on IO. Even a
        // zero-length result republishes the camera's record duration and the clip durations, so
        // the UI is refreshed either way.
        override fun onFileSaved(videoFile: File, durationMs: Long) {
            if (durationMs > 0L) {
                recordingSession.push(
                    CameraVideoDetails(durationMs, getSpeed().value, Uri.fromFile(videoFile))
                )
                viewModelScope.launch(AppDispatchers.getIoDispatcher()) {
                    cameraSessionHelper.addVideo(videoFile)
                }
            }
            // Tells the camera the new total so that its next clip counts on from there.
            updateRecordedDuration()
            videoDurationsEvents.value = ConsumableValue(recordingSession.getVideos().map { it.durationMs })
        }

        override fun onError(errorMessage: String) {
            // The message is wrapped in an Exception and set on the same LiveData the effect
            // handler uses for its own errors.
            getCameraErrorEvents().value = ConsumableValue(Exception(errorMessage))
        }

        override fun onFailure(error: Throwable) {
            throwableEvents.value = ConsumableValue(error)
        }

        override fun onFrameBuffer(photo: ByteBuffer, width: Int, height: Int) {
            processPhoto(photo, width, height)
        }

        override fun onStateChanged(enabled: Boolean) {
        }

        override fun onOrientationChanged(value: Int) {
            orientationLiveData.value = value
        }

        override fun onMessage(debugMessage: String) {
            debugMessageLiveData.value = debugMessage
        }

        // The flag given here is treated as the recording state. It is posted for observers; true
        // starts music at the position computed from the recorded clips, and false pauses it.
        override fun onFlashChanged(isRecording: Boolean) {
            recordingLiveData.postValue(isRecording)
            if (isRecording) {
                startAudioPlayback()
            } else {
                pauseAudioPlayback()
            }
        }

        // Storage is checked first. Only if space is still left is the duration limit checked, so
        // recordingLimitEvents is not sent on a progress tick where storage has run out.
        override fun onRecordingProgress(recordedMs: Int) {
            recordingProgressLiveData.value = recordedMs
            if (!isStorageLimitReached(recordedMs)) {
                isNearLimit(recordedMs)
            }
        }
    }

    // Runs after the property initializers above, so micMutedLiveData already exists. PiP mode
    // (via pipSourceParams) and changeTrack can later override this value.
    init {
        setMicMuted(muteMicConfig.muteInNormalMode)
    }

    // Enabling runs synchronously on the caller's thread, while disabling below is launched on the
    // IO dispatcher.
    private fun enableEffects() {
        arEffectHandler.enableEffects()
    }

    private fun disableEffects() {
        viewModelScope.launch(AppDispatchers.getIoDispatcher()) {
            arEffectHandler.disableEffects()
        }
    }

    private fun isPlayerReady(): Boolean = audioPlayer.isPrepared()

    // A fresh timestamp per call, so each startRecording names its output by the time it began.
    private fun getRecordingId(): String {
        return recordNameProvider.getCurrentTimestamp()
    }

    // Full-HD resolution adjusted to the provider's aspect ratio. It is used for the camera
    // preview, the initial previewState and the bitrate in updateAvailableRecordingTime.
    private fun resolvePreviewSize(): Size {
        val resolution = mediaResolutionProvider.getFullHdResolution()
        return mediaSizeResolver.getSizeForAspect(resolution, aspectRatioProvider.provide())
    }

    /**
     * Duration of a few frames adjusted by the current speed
     */
    private fun getFrameDurationMs(): Float {
        // Dividing by the speed value shortens the margin at faster speeds. Example: speed 2.0
        // gives ceil(33.33) = 34 ms, and a null speed counts as 1.0, giving 67 ms.
        val speed = speedLiveData.value
        return ceil(66.666664f / (speed?.value ?: 1.0f))
    }

    // The uri lookup runs on IO and the event is set back on Main; a null uri becomes
    // MediaSource.Empty.
    private fun loadLastMedia() {
        viewModelScope.launch(Dispatchers.Main) {
            val uri = withContext(AppDispatchers.getIoDispatcher()) {
                lastMediaResourceProvider.getUri()
            }
            mediaSourceEvents.value = ConsumableValue(
                if (uri != null) MediaSource.Content(uri) else MediaSource.Empty
            )
        }
    }

    private fun pauseAudioPlayback() {
        audioPlayer.pause()
    }

    // When the config ties audio rate to video speed, the player gets the speed's opposite before
    // playback resumes from the computed position, looping or not as musicPlaybackParams says.
    private fun startAudioPlayback() {
        val isLooping = musicPlaybackParams.isLooping()
        val position = getAudioStartPosition(isLooping)
        if (cameraConfig.supportsAudioRateEqualsVideoSpeed) {
            audioPlayer.setSpeed(getSpeed().opposite.value)
        }
        audioPlayer.setLoopingFrom(isLooping, position)
    }

    // Builds resource keys from file names only (the text after the last '/'). Example: an effect
    // path ending in "/warm.png" gives colorKey("warm.png"). The color key is added when the
    // selection changed or a color effect is flagged, and the mask key when any mask is selected;
    // with neither, the list is empty.
    private fun collectMediaPaths(): List<String> {
        val paths = mutableListOf<String>()

        if (arEffectHandler.hasSelectionChanged() ||
            arEffectHandler.getColorEffectEvents().value?.value == true
        ) {
            currentEffectLiveData.value?.let { effect ->
                paths.add(ResourceKeys.colorKey(effect.effectInfo.path.substringAfterLast("/")))
            }
        }

        if (arEffectHandler.hasSelection()) {
            paths.add(ResourceKeys.maskKey(arEffectHandler.getAppliedMask().uri.substringAfterLast("/")))
        }

        return paths
    }

    private fun resetAudioPlayer() {
        audioPlayer.reset()
    }

    // With mute support, capture depends only on the mute flag, and a null flag counts as unmuted.
    // Without mute support, capture is allowed only when no music player is prepared.
    private fun isCaptureAllowed(): Boolean {
        return if (cameraConfig.supportsMuteMic) {
            !(micMutedLiveData.value ?: false)
        } else {
            !isPlayerReady()
        }
    }

    // Keeps the checked position across a rebuild for a new preview size; -1 (nothing checked or
    // an empty list) is clamped to 0, so the first layout becomes checked.
    private fun updateSelectedIndex() {
        val index = (getPipLayouts().value ?: emptyList()).indexOfFirst { it.checked }
        pipLayoutsLiveData.value = buildPipLayouts(max(0, index))
    }

    // Only a background effect with a selected thumb yields a file; any other effect, or no
    // selection, gives BackgroundParams.Empty.
    private fun toBackgroundSource(effect: EffectHandler?): BackgroundParams {
        if (effect is BackgroundEffectHandler) {
            val resource = checkableThumbsHolder.selected
            if (resource != null) {
                return BackgroundParams.BackgroundFile(resource)
            }
        }
        return BackgroundParams.Empty
    }

    // Only surfaceChanged does work. Each new size is copied into previewState, whose setter
    // rebuilds the PiP layouts only when the value actually changed.
    private fun observeSurface(view: SurfaceView) {
        view.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                previewState = previewState.copy(renderSize = Size(width, height))
            }

            override fun surfaceCreated(holder: SurfaceHolder) {
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
            }
        })
    }

    // Returns null for Uri.EMPTY, for a file the validator rejects, or when its duration cannot be
    // read (logged). isPipEnabled treats null as no PiP.
    private fun getPipSourceParams(uri: Uri): PipSourceParams? {
        if (uri != Uri.EMPTY && videoValidator.check(uri) == FileStatus.VALID_FILE) {
            try {
                val duration = videoDurationExtractor.getDurationMillis(context, uri)
                return PipSourceParams(uri, duration)
            } catch (e: IllegalArgumentException) {
                Log.w(TAG, "DurationExtractor exception: ${e.message}")
            } catch (e: IOException) {
                Log.w(TAG, "DurationExtractor exception: ${e.message}")
            }
        }
        return null
    }

    private fun setMusicUri(soundTrackUri: Uri) {
        audioPlayer.setSource(soundTrackUri)
    }

    // A null track resets the player; otherwise the player is pointed at the track's local file.
    private fun prepareTrack(trackData: TrackData?) {
        if (trackData == null) {
            resetAudioPlayer()
        } else {
            setMusicUri(trackData.localUri)
        }
    }

    /**
     * Position in the track to continue playback from after the recorded videos
     */
    private fun getAudioStartPosition(isLooping: Boolean): Long {
        // The recorded length is the plain total when audio follows video speed, and the
        // speed-weighted duration otherwise. Example with a 30000 ms track and 70000 ms recorded:
        // looping gives 2 loops and resumes at 10000, while non-looping returns 70000 unchanged. A
        // 0 track duration gives 0 loops, so recorded is returned.
        val track = selectedTrackData
        if (track != null) {
            val position: Long? = try {
                val trackDuration = audioDurationExtractor.getDurationMillis(track.localUri.toFile().path)
                val recorded = if (cameraConfig.supportsAudioRateEqualsVideoSpeed) {
                    recordingSession.getTotalDuration()
                } else {
                    recordingSession.getWeightedDuration()
                }
                val loops = if (trackDuration > 0L) recorded / trackDuration else 0L
                if (isLooping && loops >= 1L) abs(recorded % trackDuration) else recorded
            } catch (e: IOException) {
                Log.w(TAG, "DurationExtractor exception: ${e.message}")
                null
            } catch (e: IllegalArgumentException) {
                Log.w(TAG, "DurationExtractor exception: ${e.message}")
                null
            }
            if (position != null) {
                return position
            }
        }
        // Reached with no track or when the duration read failed; the unweighted total is used in
        // both cases.
        return recordingSession.getTotalDuration()
    }

    // Layouts are recomputed from the provider for the current offset and render size, keeping
    // only PipLayoutMode items. The item at selectedIndex is checked; an index outside the list
    // leaves none checked.
    private fun buildPipLayouts(selectedIndex: Int = 0): List<CheckableData<PipLayoutMode>> {
        return pipLayoutProvider.getItems(previewState.topOffset, previewState.renderSize)
            .filterIsInstance<PipLayoutMode>()
            .mapIndexed { index, settings ->
                CheckableData(settings, index == selectedIndex)
            }
    }

    fun getCaptureFinishedEvents(): MutableLiveData<ConsumableValue<Unit>> = captureFinishedEvents

    // True only when the current draft has no parent, more than one draft exists and the hint was
    // never marked shown through onDraftsHintShown.
    fun shouldShowDraftsHint(): Boolean {
        return draftManager.observeCurrentDraft().value.parent == null &&
            draftManager.observeDrafts().value.size > 1 &&
            !cameraPreference.isDraftsHintPopupShown()
    }

    fun getConfirmationDialogProvider() = confirmationDialogProvider

    // The used-effect keys are saved on IO while recording starts at once on the caller's thread.
    // Mic mode: capture not allowed gives NO_CAPTURE; no prepared music and no PiP gives plain
    // CAPTURE; otherwise (music prepared or PiP active) the echo-canceling mode is used.
    fun startRecording() {
        viewModelScope.launch(AppDispatchers.getIoDispatcher()) {
            draftManager.setUsedEffects(collectMediaPaths())
        }
        val micMode = when {
            !isCaptureAllowed() -> MicCaptureMode.NO_CAPTURE
            !isPlayerReady() && !isPipEnabled() -> MicCaptureMode.CAPTURE
            else -> MicCaptureMode.CAPTURE_WITH_ECHO_CANCELER
        }
        arEffectHandler.sdkManager.saveToFile(
            cameraSessionHelper.getOutputDirectory(),
            getRecordingId(),
            micMode,
            getSpeed().value
        )
    }

    // CameraApi.captureFrame ends the recording in progress; the recorder then reports the file
    // through onFileSaved.
    fun stopRecording() {
        arEffectHandler.sdkManager.captureFrame()
    }

    fun getScreenActionEvents(): MutableLiveData<ConsumableValue<ScreenAction>> = screenActionEvents

    // Resets the camera's running duration, the stored files and the stop offset; the in-memory
    // recordingSession is cleared separately by resetSession.
    fun resetRecordings() {
        cameraHelper.setRecordDuration(0L)
        viewModelScope.launch(AppDispatchers.getIoDispatcher()) {
            cameraSessionHelper.clearSession()
        }
        recordedTimeOffset = 0L
    }

    fun getDebugMessages(): LiveData<String> = debugMessageLiveData

    // The frame arrives later through onFrameBuffer, which turns it into a bitmap in processPhoto.
    fun takePhoto() {
        cameraHelper.startFrameProcessing()
    }

    fun getDraftsPopUpManager() = draftsPopUpManager

    // A null facing counts as FRONT here, so the first toggle then selects its opposite;
    // setupCamera instead falls back to BACK.
    fun toggleCameraFacing() {
        val newFacing = (getCameraFacing().value ?: CameraFacing.FRONT).opposite()
        setCameraFacing(newFacing)
    }

    fun getCameraErrorEvents(): MutableLiveData<ConsumableValue<Exception>> = cameraErrorEvents

    fun restoreEffects() {
        arEffectHandler.restoreInitialEffect()
    }

    fun getFlashEnabled(): LiveData<Boolean> = flashLiveData

    // A null value counts as off, so the first toggle turns the flash on.
    fun toggleFlash() {
        setFlashEnabled(!(flashLiveData.value ?: false))
    }

    fun getThumbs(): LiveData<List<CheckableSimpleGalleryResource>> = thumbsLiveData

    // A null value counts as muted, so toggling from an unset state unmutes.
    fun toggleMuteMic() {
        setMicMuted(!(micMutedLiveData.value ?: true))
    }

    fun getVideoRecordEvents(): MutableLiveData<ConsumableValue<MediaInfo>> = videoRecordEvents

    // Thumb resources are prepared on IO; refreshThumbs does the same work.
    fun loadInitialData() {
        viewModelScope.launch(AppDispatchers.getIoDispatcher()) {
            checkableThumbsHolder.prepareResources()
        }
    }

    fun getMediaSourceEvents(): MutableLiveData<ConsumableValue<MediaSource>> = mediaSourceEvents

    fun getEffectsAvailable(): MutableLiveData<ConsumableValue<Boolean>> = effectsAvailableLiveData

    fun getEffectLoading(): MutableLiveData<ConsumableValue<Boolean>> = effectLoadingLiveData

    fun getEffectsChangedEvents(): MutableLiveData<Boolean> = effectsChangedEvents

    fun getTouchListener(): View.OnTouchListener? =
        arEffectHandler.sdkManager.deviceInfo.getTouchListener()

    // A PiP video's duration takes priority over any music rule; without PiP, looping music or an
    // unknown track length (0) leaves the config maximum. Example with a 60000 ms maximum: a 15000
    // ms PiP video gives 15000, and a 40000 ms non-looping track gives 40000.
    fun getMaxDurationMs(): Long {
        val maxDuration = cameraConfig.maxRecordedTotalVideoDurationMs
        val params = pipSourceParams
        val limit: Long
        if (params != null) {
            limit = params.durationMs
        } else {
            if (musicPlaybackParams.isLooping()) {
                return maxDuration
            }
            limit = trackDurationMs
            if (limit == 0L) {
                return maxDuration
            }
        }
        return min(maxDuration, limit)
    }

    fun getMinRecordedVideoDurationMs(): Long = cameraConfig.minRecordedChunkVideoDurationMs

    fun getMinRecordedTotalVideoDurationMs(): Long = cameraConfig.minRecordedTotalVideoDurationMs

    fun getSelectedTrack(): TrackData? = selectedTrackData

    fun getMicMuted(): LiveData<Boolean> = micMutedLiveData

    // The && order means pipSourceParams, and with it the PiP mic setting, is first evaluated only
    // after both license checks pass.
    fun isPipEnabled(): Boolean {
        return EditorLicenseManager.isInitialized() && EditorLicenseManager.license.supportsPip &&
            pipSourceParams != null
    }

    fun getPipLayouts(): LiveData<List<CheckableData<PipLayoutMode>>> = pipLayoutsLiveData

    fun getNoSpaceEvents(): MutableLiveData<ConsumableValue<Boolean>> = noSpaceEvents

    fun getRecordingLimitEvents(): MutableLiveData<ConsumableValue<Boolean>> = recordingLimitEvents

    fun getCountdown(): LiveData<Int> = countdownLiveData

    fun getStopPositionEvents(): LiveData<ConsumableValue<Unit>> = stopPositionEvents

    // Falls back to an EmptyMediaSource when the uri is null or the page source finds nothing for
    // it.
    fun createGalleryResource(uri: Uri?): BackgroundMediaSource {
        if (uri != null) {
            val resource = simpleMediaDataProvider.getPage(uri)
            if (resource != null) {
                return resource
            }
        }
        return EmptyMediaSource()
    }

    fun createMusicTrackRequest(
        context: Context,
        trackData: TrackData?
    ): ScreenComponent.ComponentResult<TrackData>? {
        // The picker gets the minimum total recording duration, alongside the current track and
        // the ALL effect type.
        val bundle = TrackPickContract.toBundle(EffectType.ALL, trackData, getMinRecordedTotalVideoDurationMs())
        return musicTrackProvider.createResult(context, bundle)
    }

    // NORMAL picks are capped at mediaLimit and background picks at one item; any other mode sends
    // an empty bundle.
    fun createGalleryRequest(context: Context, mode: TrimmerMode): ScreenComponent.ComponentResult<List<Uri>>? {
        val bundle = when (mode) {
            TrimmerMode.NORMAL -> GalleryMediaContract.toBundle(mode, maxCount = mediaLimit)
            TrimmerMode.FEATURE_BACKGROUND -> GalleryMediaContract.toBundle(mode, maxCount = 1)
            else -> bundleOf()
        }
        return mediaContentProvider.createResult(context, bundle)
    }

    fun setFocus(x: Float, y: Float, width: Int, height: Int) {
        arEffectHandler.sdkManager.focusAtPoint(x, y, width, height, false)
    }

    fun setZoom(level: Int) {
        arEffectHandler.sdkManager.setRotationValue(level)
    }

    // Stores the stop point relative to what is already recorded (see recordedTimeOffset) and
    // sends a one-shot event; postUnitEvent's thread rules are those of that helper.
    fun setStopPosition(positionMs: Long) {
        recordedTimeOffset = positionMs - recordingSession.getTotalDuration()
        stopPositionEvents.postUnitEvent()
    }

    // The produced video is not kept here; makeVideo is the variant that publishes its result.
    fun processPicture(picture: Bitmap) {
        viewModelScope.launch(AppDispatchers.getIoDispatcher()) {
            imageToVideoMaker.makeVideo(context, picture)
        }
    }

    // The surface callback is added before the preview starts so that its size changes reach
    // previewState. Without a PiP source the camera gets Uri.EMPTY as its video. The forever
    // observer added last must be removed by releaseCapture.
    fun setupCamera(surfaceView: SurfaceView) {
        observeSurface(surfaceView)
        val facing = getCameraFacing().value ?: CameraFacing.BACK
        cameraHelper.startPreview(
            surfaceView,
            cameraListener,
            resolvePreviewSize(),
            hardwareClassProvider.getPerformanceClass(),
            facing
        )
        loadInitialData()
        // The camera outlives this session; its clip starts at this session's recorded total.
        updateRecordedDuration()
        cameraHelper.loadVideo(pipSourceParams?.videoUri ?: Uri.EMPTY)
        getPipLayouts().observeForever(pipLayoutsObserver)
    }

    // Persists the choice, switches the running camera and publishes it, in that order.
    fun setCameraFacing(newFacing: CameraFacing) {
        cameraFacingManager.setCameraFacing(newFacing)
        cameraHelper.switchFacing(newFacing)
        cameraFacingLiveData.value = newFacing
    }

    fun applyArEffect(arEffect: ArEffect) {
        viewModelScope.launch(AppDispatchers.getIoDispatcher()) {
            arEffectHandler.selectEffect(arEffect)
        }
    }

    fun setTimerState(state: TimerEntry) {
        timerStateLiveData.value = state
    }

    // Only the checked layout is replaced, by the result of addItem cast to PipLayoutMode. Setting
    // the value triggers pipLayoutsObserver, which applies the new composition.
    fun applyPipAction(action: PipAction) {
        pipLayoutsLiveData.value = getPipLayouts().value?.map { item ->
            if (item.checked) CheckableData(item.data.addItem(action) as PipLayoutMode, true) else item
        }
    }

    // Nothing happens when the chosen layout is already checked. Otherwise the whole list is
    // rebuilt from the provider, which drops actions earlier applied with applyPipAction.
    fun selectPipLayout(settings: PipLayoutMode) {
        val layouts = getPipLayouts().value ?: emptyList()
        val checkedIndex = layouts.indexOfFirst { it.checked }
        val newIndex = layouts.indexOfFirst { it.data == settings }
        if (checkedIndex != newIndex) {
            pipLayoutsLiveData.value = buildPipLayouts(newIndex)
        }
    }

    // The three panel modes act as toggles: asking for the mode already active returns to NORMAL.
    // Any other mode is set as given.
    fun toggleEditorMode(mode: CameraMode) {
        val currentMode = modeLiveData.value
        val newMode = when (mode) {
            CameraMode.TOGGLE_MASKS -> {
                if (mode == currentMode) CameraMode.NORMAL
                else CameraMode.TOGGLE_MASKS
            }
            CameraMode.TOGGLE_COLOR_EFFECTS -> {
                if (mode == currentMode) CameraMode.NORMAL
                else CameraMode.TOGGLE_COLOR_EFFECTS
            }
            CameraMode.SPEED_OPTIONS_OPEN -> {
                if (mode == currentMode) CameraMode.NORMAL
                else CameraMode.SPEED_OPTIONS_OPEN
            }
            else -> mode
        }

        modeLiveData.value = newMode
    }

    // The duration is read on IO; a null track or a failed read gives 0, which getMaxDurationMs
    // treats as no limit. changeTrack then runs on Main because it sets LiveData values.
    fun applyTrack(trackData: TrackData?) {
        viewModelScope.launch(AppDispatchers.getIoDispatcher()) {
            trackDurationMs = trackData?.let {
                try {
                    audioDurationExtractor.getDurationMillis(it.localUri.toFile().path)
                } catch (e: IOException) {
                    Log.w(TAG, "DurationExtractor exception: ${e.message}")
                    0L
                } catch (e: IllegalArgumentException) {
                    Log.w(TAG, "DurationExtractor exception: ${e.message}")
                    0L
                }
            } ?: 0L
            withContext(Dispatchers.Main) {
                changeTrack(trackData)
            }
        }
    }

    fun selectEffect(checkableArEffect: CheckableArEffect) {
        arEffectHandler.selectEffect(checkableArEffect, viewModelScope)
    }

    // The field is set at once, so applySelectedBackground can compare against it, while the thumb
    // selection itself is updated on IO.
    fun selectGalleryResource(galleryResource: BackgroundMediaSource) {
        selectedGalleryResource = galleryResource
        viewModelScope.launch(AppDispatchers.getIoDispatcher()) {
            checkableThumbsHolder.select(galleryResource)
        }
    }

    fun setSpeed(speed: ScaleFactor) {
        speedLiveData.value = speed
    }

    // Attaches the host to both pickers and starts the effect handler's data loading in
    // viewModelScope.
    fun attachHost(hostFragment: WeakReference<Fragment>) {
        mediaContentProvider.attachView(hostFragment)
        musicTrackProvider.attachView(hostFragment)
        arEffectHandler.prepareData(viewModelScope)
    }

    fun handleMediaResult(
        hostFragment: WeakReference<Fragment>,
        intent: Intent,
        block: (List<Uri>) -> Unit
    ) {
        mediaContentProvider.handleResult(hostFragment, intent, block)
    }

    // copyPixelsFromBuffer needs at least width × height × 4 bytes for ARGB_8888; for example,
    // 1080 × 1920 needs 8,294,400 bytes. The bitmap is built on IO and set on Main.
    fun processPhoto(photo: ByteBuffer, width: Int, height: Int) {
        viewModelScope.launch(AppDispatchers.getIoDispatcher()) {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
                copyPixelsFromBuffer(photo)
            }
            withContext(Dispatchers.Main) {
                postPicture(bitmap)
            }
        }
    }

    // Enabling and disabling run on different threads; see enableEffects and disableEffects.
    fun setEffectsEnabled(enabled: Boolean) {
        if (enabled) {
            enableEffects()
        } else {
            disableEffects()
        }
    }

    /**
     * Returns true only the first time the hint may be shown
     */
    fun shouldShowPipHint(config: CameraUiConfig?): Boolean {
        // All three conditions must hold. The flag flips only on a true result, so a call made
        // while PiP is off or the config disables the hint leaves the one hint still available.
        if (isPipEnabled() && config?.isPipHintEnabled() == true && isFirstPipHint) {
            isFirstPipHint = false
            return true
        }
        return false
    }

    fun getModeLiveData(): MutableLiveData<CameraMode> = modeLiveData

    // Stops the effect handler's observers before the ViewModel is torn down.
    override fun onCleared() {
        arEffectHandler.stopObserving()
        super.onCleared()
    }

    fun setRecordedTimeOffset(offset: Long) {
        recordedTimeOffset = offset
    }

    // Assigns .value, so it must run on the main thread; processPhoto switches to Main before
    // calling it.
    fun postPicture(picture: Bitmap) {
        pictureLiveData.value = ConsumableValue(picture)
    }

    // A file the validator rejects is ignored without any event; a valid one is posted from IO.
    fun importVideo(uri: Uri) {
        viewModelScope.launch(AppDispatchers.getIoDispatcher()) {
            if (videoValidator.check(uri) == FileStatus.VALID_FILE) {
                mediaSourceEvents.postValue(ConsumableValue(MediaSource.Content(uri)))
            }
        }
    }

    fun applyEffect(checkableEffect: CheckableArEffect) {
        arEffectHandler.applyEffect(checkableEffect)
    }

    // After the thumb is added, the background is re-applied from the current effect, which yields
    // Empty unless a background effect with a selected thumb is active.
    fun importGalleryResource(galleryResource: BackgroundMediaSource) {
        viewModelScope.launch(AppDispatchers.getIoDispatcher()) {
            checkableThumbsHolder.add(galleryResource)
            arEffectHandler.applyBackground(toBackgroundSource(currentEffectLiveData.value))
        }
    }

    fun applyMask(effectName: String?) {
        viewModelScope.launch(AppDispatchers.getIoDispatcher()) {
            arEffectHandler.applyMask(effectName)
        }
    }

    fun handleMusicResult(
        hostFragment: WeakReference<Fragment>,
        intent: Intent,
        block: (TrackData) -> Unit
    ) {
        musicTrackProvider.handleResult(hostFragment, intent, block)
    }

    // The camera starts with the published flash state. Last media is loaded only when requested
    // and the config supports a gallery.
    fun startCameraPreview(showLastMedia: Boolean) {
        cameraHelper.startCamera(flashLiveData.value ?: false)
        if (showLastMedia && cameraConfig.supportsGallery) {
            loadLastMedia()
        }
        cameraOpenedLiveData.value = true
    }

    // Sends an event on every call, false included. availableRecordingMs starts at 0, so until
    // updateAvailableRecordingTime runs, any progress counts as reached.
    fun isStorageLimitReached(recordedMs: Int): Boolean {
        val reached = recordedMs >= availableRecordingMs
        noSpaceEvents.value = ConsumableValue(reached)
        return reached
    }

    // The player is re-prepared even for the same track, but the selection and mic state change
    // only for a different one. Returns whether it changed. Clearing the track always unmutes, and
    // a new track mutes only if the config says so.
    fun changeTrack(trackData: TrackData?): Boolean {
        prepareTrack(trackData)
        if (selectedTrackData == trackData) {
            return false
        }

        selectedTrackData = trackData
        setMicMuted(muteMicConfig.muteWithAudioTrack && trackData != null)
        return true
    }

    // Needs config support and is off whenever PiP is active.
    fun isFlashlightAvailable(): Boolean = cameraConfig.supportsFlashlight && !isPipEnabled()

    /**
     * Estimates how long the free storage space lasts for recording at the current speed
     */
    fun updateAvailableRecordingTime() {
        // Example: 1,000,000,000 free bytes give 8e9 bits; with a bitrate of 8,000,000, that is
        // 1000 s, times 0.8 is 800 s, so 800,000 ms. The bitrate depends on the preview size and
        // the current speed.
        val availableBits = StatFs(cameraSessionHelper.getOutputDirectory().path).availableBytes * 8f
        val size = resolvePreviewSize()
        val bitrate = RecordingParams.videoBitrate(size.width, size.height, getSpeed().value)
        val seconds = floor(availableBits / bitrate * 0.8f).toLong()
        availableRecordingMs = TimeUnit.MILLISECONDS.convert(seconds, TimeUnit.SECONDS)
    }

    // Delegated to the effect handler as given; no state here changes.
    fun cancelEffect(checkableArEffect: CheckableArEffect) {
        arEffectHandler.cancelEffect(checkableArEffect)
    }

    // Removes the thumb on IO; it does not clear selectedGalleryResource.
    fun deleteGalleryResource(galleryResource: BackgroundMediaSource) {
        viewModelScope.launch(AppDispatchers.getIoDispatcher()) {
            checkableThumbsHolder.remove(galleryResource)
        }
    }

    // Passes the flag to cameraHelper.setRecordingEnabled and publishes it, so the next
    // startCameraPreview starts with it.
    fun setFlashEnabled(enabled: Boolean) {
        cameraHelper.setRecordingEnabled(enabled)
        flashLiveData.value = enabled
        cameraHelper.setRecordingEnabled(enabled)
    }

    // Example: 10000 ms remaining and 9950 ms recorded at speed 1 give 9950 + 67 = 10017, which is
    // at least 10000, so true. A nonzero offset adds a second trigger once the clip reaches it.
    // Each call sends the result as an event.
    fun isNearLimit(recordedMs: Int): Boolean {
        val totalDuration = recordedMs + getFrameDurationMs()
        val remaining = getRemainingMs().toFloat()
        val offset = recordedTimeOffset
        val isNear = totalDuration >= remaining || (offset != 0L && recordedMs >= offset)

        recordingLimitEvents.value = ConsumableValue(isNear)
        return isNear
    }

    fun isCaptureEnabled(): Boolean = captureEnabled

    // The result is scaled by the speed and rounded. Example: a 3000 ms minimum, 1000 ms recorded
    // and speed 2 give 4000. It turns negative once the minimum is passed.
    fun getRemainingMinDurationMs(recordedMs: Int): Long {
        return ((getMinRecordedVideoDurationMs() - recordedMs) * getSpeed().value).roundToLong()
    }

    // Saves whatever the current draft holds when the IO coroutine runs.
    fun saveDraft() {
        viewModelScope.launch(AppDispatchers.getIoDispatcher()) {
            draftManager.save(draftManager.observeCurrentDraft().value)
        }
    }

    fun removeEffect(checkableEffect: CheckableArEffect) {
        arEffectHandler.removeEffect(checkableEffect)
    }

    fun setMicMuted(muted: Boolean) {
        micMutedLiveData.value = muted
    }

    fun getRecordingErrorEvents(): MutableLiveData<ConsumableValue<Exception>> = recordingErrorEvents

    // The in-memory session and the published durations update at once; the stored file is removed
    // later on IO.
    fun removeLastVideo() {
        recordingSession.pop()
        updateRecordedDuration()
        videoDurationsEvents.value = ConsumableValue(recordingSession.getVideos().map { it.durationMs })
        viewModelScope.launch(AppDispatchers.getIoDispatcher()) {
            cameraSessionHelper.removeLastVideo()
        }
    }

    fun retryEffect(checkableArEffect: CheckableArEffect) {
        arEffectHandler.downloadEffect(checkableArEffect, viewModelScope)
    }

    fun getPictureLiveData(): MutableLiveData<ConsumableValue<Bitmap>> = pictureLiveData

    fun discardDraft() {
        viewModelScope.launch(AppDispatchers.getIoDispatcher()) {
            draftManager.delete()
        }
    }

    fun getTimerActionProvider() = timerActionProvider

    // Goes through applyTrack, so trackDurationMs becomes 0 and the player is reset.
    fun clearTrack() {
        applyTrack(null)
    }

    fun getTimerState(): LiveData<TimerEntry> = timerStateLiveData

    // Clears the effects and the in-memory clips; stored files are left to resetRecordings and
    // clearLastSession.
    fun resetSession() {
        arEffectHandler.clearEffects()
        recordingSession.clear()
    }

    fun getTimerStateProvider() = timerStateProvider

    // Marks the camera closed right away instead of waiting for onCameraClosed.
    fun stopCameraPreview() {
        cameraHelper.stopCamera()
        cameraOpenedLiveData.value = false
    }

    fun getTrackDataValidator() = trackDataValidator

    // Returns false only when there is no mask, no changed selection, no clip, the default speed
    // instance, no prepared player, and a timer that is unset or not positive. Any one of these
    // alone makes it true.
    fun hasChanges(): Boolean {
        if (!arEffectHandler.hasSelection() &&
            !arEffectHandler.hasSelectionChanged() &&
            recordingSession.isEmpty() &&
            speedLiveData.value === DEFAULT_SPEED &&
            !isPlayerReady()
        ) {
            val state = getTimerState().value
            if (state == null || !state.isPositive()) {
                return false
            }
        }
        return true
    }

    fun getSpeedLiveData(): LiveData<ScaleFactor> = speedLiveData

    // Counterpart of setupCamera: frees the player and the surface and removes the forever
    // observer.
    fun releaseCapture() {
        audioPlayer.release()
        cameraHelper.releaseSurface()
        getPipLayouts().removeObserver(pipLayoutsObserver)
    }

    fun getRecordingState(): LiveData<Boolean> = recordingLiveData

    fun getTrackLiveData(): LiveData<TrackData> = trackLiveData

    fun getRecordingProgress(): LiveData<Int> = recordingProgressLiveData

    fun getCurrentEffect(): MutableLiveData<EffectHandler> = currentEffectLiveData

    // Throws IllegalStateException if the speed LiveData was ever set to null.
    fun getSpeed(): ScaleFactor {
        return speedLiveData.value ?: error("'speed' must be set!")
    }

    // Can be negative when the recorded total exceeds a maximum that later shrank, for example
    // after a shorter track was chosen.
    fun getRemainingMs(): Long {
        return getMaxDurationMs() - recordingSession.getTotalDuration()
    }

    fun getRecordingSession() = recordingSession

    fun getColorEffectEvents(): MutableLiveData<ConsumableValue<Boolean>> = colorEffectEvents

    // Strictly greater: space for exactly the minimum chunk does not count.
    fun canRecordMinDuration(): Boolean = availableRecordingMs > getMinRecordedVideoDurationMs()

    fun getCameraConfig() = cameraConfig

    // Uses the slideshow clock's elapsed time as the duration needed and reports a missing-space
    // error when the storage helper says it does not fit.
    fun checkCameraAvailable(): Boolean {
        val duration = slideshowVideoDurationProvider.getElapsedTime()
        val available = cameraSessionHelper.hasEnoughSpace(duration)
        if (!available) {
            recordingErrorEvents.value = ConsumableValue(NotEnoughSpaceException())
        }

        return available
    }

    fun getThrowableEvents(): LiveData<ConsumableValue<Throwable>> = throwableEvents

    // Example: a 60000 ms limit with 50000 ms recorded leaves 10000; an elapsed time of 12000
    // fails and sends a DurationLimitException.
    fun checkMinDuration(): Boolean {
        val totalDuration = recordingSession.getTotalDuration()
        val limit = getMaxDurationMs()
        val available = slideshowVideoDurationProvider.getElapsedTime() <= limit - totalDuration
        if (!available) {
            recordingErrorEvents.value = ConsumableValue(DurationLimitException())
        }

        return available
    }

    fun getCameraFacing(): LiveData<CameraFacing> = cameraFacingLiveData

    // True for either effect panel; the speed panel does not count.
    fun isEffectsPanelOpen(): Boolean {
        return modeLiveData.value == CameraMode.TOGGLE_COLOR_EFFECTS ||
            modeLiveData.value == CameraMode.TOGGLE_MASKS
    }

    fun getOrientation(): LiveData<Int> = orientationLiveData

    fun isNormalMode() = modeLiveData.value == CameraMode.NORMAL

    fun getCameraOpened(): LiveData<Boolean> = cameraOpenedLiveData

    fun isSpeedOptionsOpen() = modeLiveData.value == CameraMode.SPEED_OPTIONS_OPEN

    fun getVideoDurations(): LiveData<ConsumableValue<List<Long>>> = videoDurationsEvents

    // Requires room for at least one more minimum chunk and enough storage for it. Example: a
    // 60000 ms maximum and a 3000 ms minimum chunk mean 57500 ms recorded fails, because it is not
    // below 57000.
    fun checkMaxDuration(): Boolean {
        val totalDuration = recordingSession.getTotalDuration()
        val available = totalDuration < getMaxDurationMs() - getMinRecordedVideoDurationMs() &&
            canRecordMinDuration()
        if (!available) {
            recordingErrorEvents.value = ConsumableValue(DurationLimitException())
        }

        return available
    }

    // Same effect test that hasChanges uses.
    fun hasActiveEffect(): Boolean = arEffectHandler.hasSelection() || arEffectHandler.hasSelectionChanged()

    // Keeps the camera's running duration in step with the in-memory session after each push or
    // pop.
    fun updateRecordedDuration() {
        cameraHelper.setRecordDuration(recordingSession.getTotalDuration())
    }

    // Needs multi-record support and is off in PiP mode.
    fun isTimerAllowed(): Boolean {
        return cameraConfig.supportsMultiRecords && !isPipEnabled()
    }

    fun onDraftsHintShown() {
        cameraPreference.setDraftsHintPopupShown(true)
    }

    fun getSizeChanges(): LiveData<Pair<Int, Int>> = sizeLiveData

    // Makes the current draft's parent the current draft, on IO.
    fun restoreDraft() {
        viewModelScope.launch(AppDispatchers.getIoDispatcher()) {
            draftManager.setCurrentDraft(draftManager.observeCurrentDraft().value.parent)
        }
    }

    fun getCheckableEffects(): MutableLiveData<List<CheckableArEffect>> = checkableEffectsLiveData

    // The old source is removed before it is added again, because MediatorLiveData rejects adding
    // the same source with a second observer. The sort keys are computed once here and reused for
    // every later list.
    fun setupMasks() {
        masksLiveData.value = emptyList()
        masksLiveData.removeSource(arEffectHandler.effectsLiveData)
        val initialMasksOrder = arEffectHandler.getSortKeys(listOf("Background", "XYScanner"), localEffectFilter)
        masksLiveData.apply {
            addSource(arEffectHandler.effectsLiveData) { masks ->
                value = masks.sortedByOrder(initialMasksOrder, effectNameSelector)
            }
        }
    }

    fun getMasks(): LiveData<List<CheckableArEffect>> = masksLiveData

    fun refreshThumbs() {
        viewModelScope.launch(AppDispatchers.getIoDispatcher()) {
            checkableThumbsHolder.prepareResources()
        }
    }

    // Adds each finished recording file to the stored session inside a viewModelScope coroutine.
    private val cameraCallback = object : CameraCallback {
        override fun onVideoRecordingFinished(file: File) {
            viewModelScope.launchCoroutine {
                cameraSessionHelper.addVideo(file)
            }
        }
    }

    // Runs the current effect's play actions with its background parameters; nothing happens
    // without a current effect.
    fun startVideoRecording() {
        viewModelScope.launchCoroutine {
            currentEffectLiveData.value?.let { handler ->
                arEffectHandler.invokeEffectPlayerMethod(handler.doOnPlay(toBackgroundSource(handler)))
            }
        }
    }

    // Pause counterpart of startVideoRecording, with the same background parameters.
    fun stopVideoRecording() {
        viewModelScope.launchCoroutine {
            currentEffectLiveData.value?.let { handler ->
                arEffectHandler.invokeEffectPlayerMethod(handler.doOnPause(toBackgroundSource(handler)))
            }
        }
    }

    /**
     * Toggles the background selection. A video background has to fit the duration limit
     * and be a valid file, otherwise an error is posted.
     */
    fun toggleBgSeparationSelection(mediaSource: BackgroundMediaSource) {
        viewModelScope.launchCoroutine {
            // Only videos are checked, first for duration and then for file validity; other
            // sources are toggled directly.
            if (mediaSource is VideoMediaSource) {
                if (mediaSource.duration > maxBackgroundVideoDuration) {
                    recordingErrorEvents.value = ConsumableValue(AlertArgumentException())
                    return@launchCoroutine
                }
                if (videoValidator.check(mediaSource.sourceUri) != FileStatus.VALID_FILE) {
                    recordingErrorEvents.value = ConsumableValue(AlertStateException())
                    return@launchCoroutine
                }
            }
            checkableThumbsHolder.toggleSelection(mediaSource)
        }
    }

    fun applyLutEffect(path: String) {
        viewModelScope.launchCoroutine {
            arEffectHandler.applyEffectPath(path)
        }
    }

    // A restored draft's segments come back into the (still empty) camera: its strip, Next and Delete last.
    fun updateCurrentSession() {
        viewModelScope.launchCoroutine {
            val session = cameraSessionHelper.getRecordedVideo()
            // Stored clips are copied in only while the session is empty, so clips already
            // recorded by this ViewModel are not added twice.
            if (recordingSession.isEmpty()) session?.videoRecords?.forEach { recordingSession.push(it) }
            updateRecordedDuration()
            videoDurationsEvents.value = ConsumableValue(recordingSession.getVideos().map { it.durationMs })
            currentSessionEvent.value = ConsumableValue(session)
        }
    }

    fun applyMaskEffect(effect: ArEffect) {
        viewModelScope.launchCoroutine {
            arEffectHandler.selectEffect(effect)
        }
    }

    // Only a current background effect reacts; any other effect ignores the request.
    fun applySelectedBackground(mediaSource: BackgroundMediaSource) {
        viewModelScope.launchCoroutine {
            val handler = currentEffectLiveData.value
            if (handler != null && handler is BackgroundEffectHandler) {
                val actions = handler.doOnLoad(BackgroundParams.BackgroundFile(mediaSource))
                // Apply only while this background is still the selected one
                if (selectedGalleryResource == mediaSource) {
                    arEffectHandler.invokeEffectPlayerMethod(actions)
                }
            }
        }
    }

    fun cancelBeautyEffect() {
        viewModelScope.launchCoroutine {
            arEffectHandler.clearBeautyLutEffect()
        }
    }

    fun cancelLut() {
        viewModelScope.launchCoroutine {
            arEffectHandler.clearEffectPath()
        }
    }

    fun cancelMask() {
        viewModelScope.launchCoroutine {
            arEffectHandler.clearSelection()
        }
    }

    // Clears the saved session and its files before sending the event, so observers see the
    // cleared state.
    fun clearLastSession() {
        viewModelScope.launchCoroutine {
            sessionStorage.saveSession(null)
            cameraSessionHelper.clearSession()
            lastSessionClearedEvent.value = ConsumableValue(Unit)
        }
    }

    // toFile accepts only file-scheme uris and throws otherwise; the delete result is not checked.
    fun deleteRecording(uri: Uri) {
        viewModelScope.launchCoroutine {
            withContext(AppDispatchers.getIoDispatcher()) { uri.toFile().delete() }
        }
    }

    // Read by onEffectActivated; while it is null, no recognizer resources are loaded.
    val selectedEffect = MutableLiveData<EffectInfo>()

    // Set by updateCurrentSession with the stored session, which may be null.
    val currentSessionEvent = MutableLiveData<ConsumableValue<Session?>>()

    val lastSessionClearedEvent = MutableLiveData<ConsumableValue<Unit>>()

    // Set by loadLastGalleryResource; unlike loadLastMedia, it tests the uri with isEmptyUri
    // instead of a null check.
    val lastGalleryResource = MutableLiveData<ConsumableValue<LastGalleryResource>>()

    val videoFromPhoto = MutableLiveData<ConsumableValue<MediaItem>>()

    val navigateToPhotoEditor = MutableLiveData<ConsumableValue<Bitmap>>()

    // Carries user-facing errors; the audioTrack setter puts the damaged-file message here.
    val inAppError = MutableLiveData<ConsumableValue<Exception>>()

    // Written only by the audioTrack setter; it is separate from trackDurationMs, which applyTrack
    // sets.
    private var audioTrackDurationMs = 0L

    // A track whose duration can't be read is reported as damaged and counts as 0
    var audioTrack: TrackData? by Delegates.observable(null) { _, _, newTrack ->
        audioTrackDurationMs = if (newTrack == null) {
            0L
        } else {
            var duration = 0L
            try {
                duration = audioDurationExtractor.getDurationMillis(newTrack.localUri.toFile().path)
            } catch (e: IOException) {
            } catch (e: IllegalArgumentException) {
            }
            // A file that reads back a duration of exactly 0 gets the same damaged-file error as
            // one that throws. The setter assigns LiveData.value, so it runs on the main thread.
            if (duration == 0L) {
                inAppError.value = ConsumableValue(
                    Exception(context.getString(R.string.notification_damage_music_file))
                )
            }
            duration
        }
    }

    // Gives the name setupMasks sorts by; declared below it, but initialized during construction
    // like every property.
    private val effectNameSelector: (CheckableArEffect) -> String = { effect -> effect.arEffect.name }

    // Filter passed to getSortKeys so that only local effects take part in the initial order.
    private val localEffectFilter: (CheckableArEffect) -> Boolean = { it.isLocal() }

    // The uri lookup runs on IO and the result is set back here.
    fun loadLastGalleryResource() {
        launchCoroutine {
            val lastGalleryResourceUri = withContext(AppDispatchers.getIoDispatcher()) {
                lastMediaResourceProvider.getUri()
            }
            lastGalleryResource.value = if (lastGalleryResourceUri.isEmptyUri()) {
                ConsumableValue(LastGalleryResource.Empty)
            } else {
                ConsumableValue(LastGalleryResource.Available(lastGalleryResourceUri))
            }
        }
    }

    // The video is made inside the coroutine and published on the main dispatcher.
    fun makeVideo(bitmap: Bitmap) {
        launchCoroutine {
            val video = imageToVideoMaker.makeVideo(context, bitmap)
            withContext(AppDispatchers.getMainDispatcher()) {
                videoFromPhoto.value = ConsumableValue(video)
            }
        }
    }

    // Loads recognizer resources for the selected effect's features; nothing happens while no
    // effect is selected.
    fun onEffectActivated() {
        launchCoroutine {
            val effect = selectedEffect.value
            if (effect != null) {
                effectResourcesLoader.load(effect.recognizerFeatures)
            }
        }
    }

    // Starts background-separation preparation in a coroutine and returns at once.
    fun prepareResourcesForBackground() {
        launchCoroutine {
            backgroundSeparationManager.prepare()
        }
    }

    // Uses postValue, so it can publish from a background dispatcher. The buffer has to hold width
    // × height × 4 bytes, as in processPhoto.
    fun processPhotoBuffer(width: Int, height: Int, buffer: ByteBuffer) {
        launchCoroutine {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.copyPixelsFromBuffer(buffer)
            navigateToPhotoEditor.postValue(ConsumableValue(bitmap))
        }
    }

    // Forwards the chosen background to the separation manager inside a coroutine.
    fun selectForBgSeparation(source: BackgroundParams) {
        launchCoroutine {
            backgroundSeparationManager.select(source)
        }
    }

    // Writes the draft directly, bypassing selectedTrackData and the player, so getSelectedTrack
    // and the audio source stay unchanged.
    fun setActiveAudioTrack(track: TrackData?) {
        launchCoroutine {
            audioTrackHolder.setDraft(track)
        }
    }

    // Outcome of loadLastGalleryResource: Available holds the uri found, and Empty stands for an
    // empty uri.
    sealed class LastGalleryResource {
        class Available(val uri: Uri) : LastGalleryResource()

        object Empty : LastGalleryResource()
    }

    companion object {
        private const val TAG = "CameraViewModel"
        /**
         * A single shared instance, which speedLiveData starts with and hasChanges compares
         * against by identity.
         */
        private val DEFAULT_SPEED = PlaybackSpeed.X1.speed
    }
}
