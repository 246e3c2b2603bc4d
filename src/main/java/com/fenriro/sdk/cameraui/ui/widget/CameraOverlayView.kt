/*
 * Drives the camera screen's overlay controls: a ConstraintLayout inflated from
 * view_camera_overlay whose buttons, effect lists, speed picker, countdown and recording timeline
 * are styled from XML attributes and then updated by the host through setters. Touches on the
 * record button view supplied by a CameraStateListener reach handleTouchEvent, which uses a 300 ms
 * window to tell a quick tap from a hold. From there it starts recording, captures through
 * finishPhotoCapture, runs a countdown through the TimerSource, or ends the recording through
 * onRecordingTimeout. The paths share flags such as recordingActive, photoCaptureInProgress,
 * deferredRecordingStop and videoRecordingState, and they reach the host through ActionCallback.
 * The setSupports* setters only store flags, so updateButtonsVisibility has to run after them, and
 * setActionPerIntervalHandler has to run before the first touch on the record button.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.SystemClock
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.view.doOnLayout
import androidx.core.view.doOnPreDraw
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.android.sdk.camera.CameraFacing
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.camera.domain.CheckableSimpleGalleryResource
import com.fenriro.sdk.ar.handler.CameraModeSource
import com.fenriro.sdk.ar.handler.CameraStateListener
import com.fenriro.sdk.ar.handler.CameraStateListener.CameraAction
import com.fenriro.sdk.ar.handler.CameraStateListener.CameraAction.ActionStart
import com.fenriro.sdk.ar.handler.CameraStateListener.CameraAction.ActionStop
import com.fenriro.sdk.ar.handler.CameraStateListener.RecordState
import com.fenriro.sdk.ar.handler.CameraStateListener.RecordState.RecordIdle
import com.fenriro.sdk.ar.handler.CameraStateListener.RecordState.StartRecord
import com.fenriro.sdk.ar.handler.CameraStateListener.RecordState.RecordStop
import com.fenriro.sdk.ar.handler.Ticker
import com.fenriro.sdk.ar.handler.CameraOverlay
import com.fenriro.sdk.ar.handler.TimerEntry
import com.fenriro.sdk.ar.handler.TimerSource
import com.fenriro.sdk.ar.handler.isPositive
import com.fenriro.sdk.camera.viewmodel.CameraMode
import com.fenriro.sdk.camera.viewmodel.PlaybackSpeed
import com.fenriro.sdk.camera.viewmodel.RecordingState
import com.fenriro.sdk.core.data.DurationFormat
import com.fenriro.sdk.core.domain.ActionHandler
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.effect.CheckableArEffect
import com.fenriro.sdk.core.extensions.runWhenViewAtLeast
import com.fenriro.sdk.core.extensions.toInt
import com.fenriro.sdk.core.media.source.MediaSource
import com.fenriro.sdk.core.ui.AnimationCallback
import com.fenriro.sdk.core.ui.EffectsAdapter
import com.fenriro.sdk.core.ui.extensions.createFadeAnimator
import com.fenriro.sdk.core.ui.extensions.createFadeAnimators
import com.fenriro.sdk.core.ui.extensions.getThemeResourceId
import android.view.LayoutInflater
import com.fenriro.sdk.core.ui.extensions.getStoragePermissions
import com.fenriro.sdk.core.ui.extensions.hasPermissions
import com.fenriro.sdk.core.ui.extensions.playTogetherWithCallbacks
import com.fenriro.sdk.core.ui.extensions.createSlideInAnimator
import com.fenriro.sdk.core.ui.extensions.createSlideOutAnimator
import com.fenriro.sdk.core.ui.extensions.createSlideByAnimator
import com.fenriro.sdk.core.ui.widget.TitledImageView
import com.fenriro.sdk.core.ui.widget.TitledImageView.DescriptionPosition
import java.util.concurrent.TimeUnit

/**
 * Every lookup goes through findViewCached with ids from view_camera_overlay, so the inflated
 * layout has to contain each id used here.
 */
class CameraOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var pipApplied: Boolean = false
    private var beautyApplied: Boolean = false
    private var maskApplied: Boolean = false
    /**
     * Set only through setCameraFacing, which makes it true for the back camera. The flashlight
     * button shows only when this and supportsFlashlight are both true, and setFlashlightActive is
     * ignored while it is false.
     */
    private var flashlightAvailable: Boolean = false
    private var supportsInfoAndPerformanceViews: Boolean = false
    private var supportsGallery: Boolean = true
    private var supportsExternalMusic: Boolean = true
    private var supportsSwitchFacing: Boolean = true
    private var supportsFlashlight: Boolean = false
    private var supportsPip: Boolean = false
    private var supportsMuteMic: Boolean = false
    private var supportsSpeedRecording: Boolean = true
    private var supportsColorEffects: Boolean = false
    private var supportsMasks: Boolean = false
    private var supportsBeautification: Boolean = false
    /**
     * Gates the delete-last button and the timeline's visibility. When false,
     * notifyRecordingStopped reports onRecordingCancelled to the host.
     */
    private var supportsMultiRecords = false
    /**
     * When true, ACTION_DOWN waits TAP_DELTA_MS before starting, so that a release inside that
     * window can be handled as a tap.
     */
    private var takePhotoOnTap: Boolean = false
    /**
     * Forwarded to recordingAnimationProvider by setVideoRecordingState; only RecordIdle lets
     * handlePhotoTap, startRecordingOnTouch and the tap path in handleTouchEvent act.
     */
    private var videoRecordingState: RecordState = RecordIdle
    /**
     * Forwarded to recordingAnimationProvider by setPhotoCapturingState; ActionStart is needed
     * before a tap can capture or a recording can start by touch.
     */
    private var photoCapturingState: CameraAction = ActionStart
    /**
     * Holds the previous mode until setState stores the new one at its end, so the transitions
     * there compare against the old value. onTouchEvent and collectRecordingViews read it too.
     */
    private var state = CameraMode.NORMAL
    private var timeLineScreenPosition: TimeLineScreenPosition = TimeLineScreenPosition.PARENT_BOTTOM
    private var musicScreenPosition: MusicScreenPosition = MusicScreenPosition.LEFT
    private var closeButtonState: CloseButtonMode = CloseButtonMode.NORMAL
    /**
     * Holds the effects panel's visibility from before the last toggle, so it is true again once
     * the panel has been hidden. setCloseImageResource reads it: true gives the close icon and
     * false the back icon.
     */
    private var effectsPanelVisible: Boolean = true
    private var recordingSpeed: PlaybackSpeed? = null
    private var speedPickerActive: Boolean = false
    private var showTrackName: Boolean = false
    private var trackName: String? = null
    /**
     * Compared with the recorded duration in onRecordingTimeout to decide whether a tap stop is
     * delayed; handleTouchUp and setRecordedDurations reset it to 0.
     */
    private var videoRecordingProgress: Int = 0
    /**
     * Copy of the host's segment list. Empty means nothing is recorded, which shows the gallery
     * button, hides Next and delete, and keeps the music button enabled.
     */
    private val videoDurations: MutableList<Long> = mutableListOf()

    private var galleryBackground = 0
    private var galleryRadius = 0f
    private var animateCameraSwitch = true
    private var bgDurationFormatter: DurationFormat? = null
    private var timeLineDurationFormatter: DurationFormat? = null
    private var muteMicEnabled = false
    /**
     * Snapshot taken when the recording animation starts, so that animateRecordingStop shows
     * exactly the views that were hidden, even if the mode or flags change in between.
     */
    private var recordingViews: List<View> = emptyList()
    private val effectsAdapter = EffectsAdapter(R.layout.item_camera_effect)
    private var flashlightOn = false
    private var cameraFacingBack = false
    private var colorEffectApplied = false
    private var imageLoader: ImageLoader? = null
    private lateinit var actionHandler: ActionHandler
    private var timerState: TimerEntry? = null
    private var timerAnimationProvider: TimerSource? = null
    private var timerStateProvider: CameraModeSource? = null
    private var timerUpdateProvider: Ticker? = null
    private var recordingAnimationProvider: CameraStateListener? = null
    internal var actionCallback: ActionCallback? = null
    private var popupWindow: PopupWindow? = null

    /**
     * Each icon array holds two ids, off at index 0 and on at index 1, filled from attributes in
     * init; the update methods pick one with the matching flag's toInt().
     */
    private var beautyIcons = intArrayOf()
    private var maskIcons = intArrayOf()
    private var flashlightIcons = intArrayOf()
    private var pipIcons = intArrayOf()
    private var musicIcons = intArrayOf()
    private var cameraSwitchIcons = intArrayOf()
    private var colorIcons = intArrayOf()
    private var muteMicIcons = intArrayOf()
    private val recordingSpeedIcons = mutableMapOf<PlaybackSpeed, Int>()
    private val recordingSpeedSelectedIcons = mutableMapOf<PlaybackSpeed, Int>()
    private var closeIcon = 0
    private var backIcon = 0
    private var removeLastPieceIcon = 0
    private var emptyGalleryIcon = 0

    /**
     * Id to view map filled on first lookup; see findViewCached.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Read on first use, which is the first start of the recording animation, and reused after
     * that.
     */
    private val yShiftAnimationSize by lazy(LazyThreadSafetyMode.NONE) {
        context.resources.getDimensionPixelSize(R.dimen.camera_translation_margin).toFloat()
    }

    /**
     * Evaluated once, on the first recording start. supportsMuteMic and supportsPip are read at
     * that moment, so changing them later does not change which views fade out during recording.
     */
    private val viewsToAnimateWhenRecording: List<LinearLayout> by lazy(LazyThreadSafetyMode.NONE) {
        mutableListOf<LinearLayout>(
            findViewCached<TitledImageView>(R.id.cameraOverlayCloseView),
            findViewCached<CustomIconsContainerLayout>(R.id.cameraOverlayTopRightIconsContainer),
            findViewCached<LinearLayout>(R.id.cameraOverlayLeftBottomIconsContainer)
        ).apply {
            if (supportsMuteMic) {
                add(findViewCached<TitledImageView>(R.id.cameraOverlayMuteMicBtn))
            }
            if (supportsPip) {
                add(findViewCached<TitledImageView>(R.id.cameraOverlayPipBtn))
            }
        }
    }

    private val bottomViewsToTranslate: List<View> by lazy(LazyThreadSafetyMode.NONE) {
        listOf(
            findViewCached<FrameLayout>(R.id.cameraOverlayRecordButtonContainer)
        )
    }

    private val topViewsToTranslate: List<View> by lazy(LazyThreadSafetyMode.NONE) {
        listOf(
            findViewCached<TitledImageView>(R.id.cameraOverlayCloseView)
        )
    }

    /**
     * One listener for both countdown uses. startTimerAnimation sets enabled from its forPhoto
     * argument before attaching it to the TimerSource, and resetTimerState detaches it when the
     * countdown ends or is cancelled.
     */
    private val timerPhotoCallback = object : AnimationCallback {
        // true when the timer starts video recording, false when it takes a photo
        var enabled: Boolean = true

        override fun notifyAnimationRepeat(animation: Animator) {
            timerUpdateProvider?.update()
        }

        // The TimerSource is paused first. The recording branch then resets the timer through the
        // host, and the other branch moves the button to ActionStop. Both branches end by hiding
        // the countdown and resetting the ticker.
        override fun onAnimationEnd(animator: Animator) {
            timerAnimationProvider?.pause()
            if (enabled) {
                resetTimer()
            } else {
                setPhotoIdleState()
            }
            resetTimerState()
        }

        // A cancelled countdown only cleans up; the caller that cancelled it
        // (cancelRecordingAnimation or stopRecordingAnimation) has already reset the recording or
        // photo state.
        override fun onAnimationCancel(animator: Animator) {
            resetTimerState()
        }

        // On the recording branch, the button gets StartRecord with durations from the host (0
        // when no callback is set) and recordingActive is set. The other branch marks the capture
        // as in progress but leaves ActionStop to onAnimationEnd. The ticker starts in both cases.
        override fun onAnimationStart(animator: Animator) {
            if (enabled) {
                setPlayButtonVideoState(
                    StartRecord(
                        maxDurationMs = actionCallback?.getMaxDurationMs() ?: 0L,
                        availableDurationMs = actionCallback?.getAvailableDurationMs() ?: 0L
                    )
                )
                onRecordingStarted()
            } else {
                finishPhotoCapture(true)
            }
            timerUpdateProvider?.start()
        }

        override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
            onAnimationStart(animation)
        }

        // Clearing the listener keeps a countdown started later from calling this object for a
        // finished one.
        private fun resetTimerState() {
            timerAnimationProvider?.setListener(null)
            findViewCached<FrameLayout>(R.id.cameraOverlayTimerContainer).isInvisible = true
            timerUpdateProvider?.reset()
        }
    }

    /**
     * Time of the last accepted ACTION_DOWN in wall-clock milliseconds. -1 means no window is
     * open, so isTapWithinWindow is false.
     */
    private var lastTapTime = -1L

    private var recordingActive = false
    private var photoCaptureInProgress: Boolean = false
    private var photoCreationInProgress: Boolean = false
    private var recordingControlsHidden = false
    /**
     * Set while a delayed stop is posted, so onRecordingTimeout does not post a second one; the
     * posted runnable clears it before it stops.
     */
    private var delayedPhotoScheduled = false
    /**
     * Set when setRecordedDurations arrives while the video state is not idle. The granted result
     * in setRecordingAnimationProvider then delivers the stop once and clears the flag, and while
     * it is set, handlePhotoTap and the tap path do not start anything.
     */
    private var deferredRecordingStop = false

    /**
     * Posted by onRecordingTimeout to end a tap-started recording later instead of at once.
     */
    private val delayedPhotoAction: Runnable = Runnable {
        delayedPhotoScheduled = false
        cancelRecordingAnimation()
    }

    /**
     * Posted on ACTION_DOWN with a TAP_DELTA_MS delay when takePhotoOnTap is set; a quick
     * ACTION_UP removes it before it runs.
     */
    private val tapRunnable: Runnable = Runnable {
        handleTouchUp()
    }

    /**
     * By default writes the remaining time into the overlay text. setRemainingTimeListener
     * replaces it, and the host reads it through getRemainingTimeListener.
     */
    private var remainingTimeListener: (Long) -> Unit = { updateRemainingTime(it) }

    /**
     * Reused by onTouchEvent for every hit test instead of allocating a Rect per event.
     */
    private val hitRect = Rect()

    /**
     * Built once, on the first call to setMaskViewsVisible, from the supports flags of that
     * moment.
     */
    private lateinit var viewsToHideOnBackgroundMaskSelected: List<View>

    /**
     * False while no CameraModeSource is set; it decides the timer button's visibility and whether
     * that button hides with the background-mask views.
     */
    private val supportsTimer: Boolean
        get() = timerStateProvider?.hasAvailableModes() == true

    /**
     * Returns the adapter already attached to the background gallery list. Before
     * showBgEffectGallery attaches one, each read builds a new adapter from the current
     * imageLoader and bgDurationFormatter.
     */
    private val bgEffectsAdapter: GalleryThumbAdapter
        get() = (findViewCached<RecyclerView>(R.id.bgEffectGalleryListView).adapter as? GalleryThumbAdapter)
            ?: GalleryThumbAdapter(
                imageLoader,
                bgDurationFormatter,
                ResourceSelectedListener(this)
            )

    init {
        // Passing this as the root attaches the layout's children directly to the overlay, which
        // is what every findViewCached call relies on.
        LayoutInflater.from(context).inflate(R.layout.view_camera_overlay, this)
        clipChildren = false
        with(
            context.obtainStyledAttributes(
                attrs,
                R.styleable.CameraOverlayView
            )
        ) {
            maskIcons = intArrayOf(
                getResourceId(R.styleable.CameraOverlayView_icon_mask_off, R.drawable.ic_default),
                getResourceId(R.styleable.CameraOverlayView_icon_mask_on, R.drawable.ic_default)
            )
            // The description position comes from the theme's cameraActionButtonStyle, not from
            // this view's attributes. It is an enum (an int), and falls back to NONE.
            applyIconsConstraints(
                DescriptionPosition.fromId(
                    context.obtainStyledAttributes(
                        context.getThemeResourceId(R.attr.cameraActionButtonStyle),
                        intArrayOf(R.attr.descriptionPosition)
                    ).run { getInt(0, DescriptionPosition.NONE.id).also { recycle() } }
                )
            )
            // fromId throws if the attribute holds an id other than 0, 1 or 9. The constraints are
            // applied right away, before any other view is positioned from this value.
            timeLineScreenPosition = TimeLineScreenPosition.fromId(
                getInt(
                    R.styleable.CameraOverlayView_timeline_recorder_screen_position,
                    TimeLineScreenPosition.PARENT_BOTTOM.id
                )
            )
            applyTimeLineConstraints(timeLineScreenPosition)

            beautyIcons = intArrayOf(
                getResourceId(R.styleable.CameraOverlayView_icon_beauty_off, R.drawable.ic_default),
                getResourceId(R.styleable.CameraOverlayView_icon_beauty_on, R.drawable.ic_default)
            )
            flashlightIcons = intArrayOf(
                getResourceId(R.styleable.CameraOverlayView_icon_flashlight_off, R.drawable.ic_default),
                getResourceId(R.styleable.CameraOverlayView_icon_flashlight_on, R.drawable.ic_default)
            )
            pipIcons = intArrayOf(
                getResourceId(R.styleable.CameraOverlayView_icon_pip_off, R.drawable.ic_default),
                getResourceId(R.styleable.CameraOverlayView_icon_pip_on, R.drawable.ic_default)
            )
            musicIcons = intArrayOf(
                getResourceId(R.styleable.CameraOverlayView_icon_music_off, R.drawable.ic_default),
                getResourceId(R.styleable.CameraOverlayView_icon_music_on, R.drawable.ic_default)
            )
            cameraSwitchIcons = intArrayOf(
                getResourceId(R.styleable.CameraOverlayView_icon_camera_switch_off, R.drawable.ic_default),
                getResourceId(R.styleable.CameraOverlayView_icon_camera_switch_on, R.drawable.ic_default)
            )
            colorIcons = intArrayOf(
                getResourceId(R.styleable.CameraOverlayView_icon_color_off, R.drawable.ic_default),
                getResourceId(R.styleable.CameraOverlayView_icon_color_on, R.drawable.ic_default)
            )
            muteMicIcons = intArrayOf(
                getResourceId(R.styleable.CameraOverlayView_icon_mute_mic_off, R.drawable.ic_default),
                getResourceId(R.styleable.CameraOverlayView_icon_mute_mic_on, R.drawable.ic_default)
            )
            recordingSpeedIcons[PlaybackSpeed.X05] =
                getResourceId(R.styleable.CameraOverlayView_icon_recording_speed_x0_5, R.drawable.ic_default)
            recordingSpeedIcons[PlaybackSpeed.X1] =
                getResourceId(R.styleable.CameraOverlayView_icon_recording_speed_x1, R.drawable.ic_default)
            recordingSpeedIcons[PlaybackSpeed.X2] =
                getResourceId(R.styleable.CameraOverlayView_icon_recording_speed_x2, R.drawable.ic_default)
            recordingSpeedIcons[PlaybackSpeed.X3] =
                getResourceId(R.styleable.CameraOverlayView_icon_recording_speed_x3, R.drawable.ic_default)
            recordingSpeedSelectedIcons[PlaybackSpeed.X05] =
                getResourceId(R.styleable.CameraOverlayView_icon_recording_speed_x0_5_selected, R.drawable.ic_default)
            recordingSpeedSelectedIcons[PlaybackSpeed.X1] =
                getResourceId(R.styleable.CameraOverlayView_icon_recording_speed_x1_selected, R.drawable.ic_default)
            recordingSpeedSelectedIcons[PlaybackSpeed.X2] =
                getResourceId(R.styleable.CameraOverlayView_icon_recording_speed_x2_selected, R.drawable.ic_default)
            recordingSpeedSelectedIcons[PlaybackSpeed.X3] =
                getResourceId(R.styleable.CameraOverlayView_icon_recording_speed_x3_selected, R.drawable.ic_default)
            closeIcon = getResourceId(R.styleable.CameraOverlayView_icon_close, R.drawable.ic_default)
            backIcon = getResourceId(R.styleable.CameraOverlayView_icon_back, R.drawable.ic_default)
            // Needs closeIcon and backIcon read first. At this point closeButtonState is NORMAL,
            // so the close icon is shown.
            setCloseImageResource(true)
            removeLastPieceIcon = getResourceId(R.styleable.CameraOverlayView_icon_remove_last_piece, R.drawable.ic_default)
            findViewCached<TextView>(R.id.cameraOverlayDeleteLastBtn).setCompoundDrawablesRelativeWithIntrinsicBounds(0, removeLastPieceIcon, 0, 0)
            emptyGalleryIcon = getResourceId(
                R.styleable.CameraOverlayView_icon_empty_gallery,
                R.drawable.ic_default
            )
            // 0 when the attribute is absent; setGalleryImage applies it as the gallery button's
            // image background.
            galleryBackground =
                getResourceId(R.styleable.CameraOverlayView_icon_gallery_background, 0)
            galleryRadius = getDimension(R.styleable.CameraOverlayView_icon_gallery_radius, 0f)
            // The record button container's bottom margin comes from the attribute, 0 if absent;
            // toggleEffectsPanel later animates around this value.
            val margin = getDimensionPixelSize(R.styleable.CameraOverlayView_camera_margin_to_record_button, 0)
            findViewCached<FrameLayout>(R.id.cameraOverlayRecordButtonContainer).updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = margin
            }
            // A gradient view is shown only when its attribute names a drawable, so either fade
            // can be left out.
            var gradient = getResourceId(R.styleable.CameraOverlayView_camera_gradient_top, 0)
            if (gradient != 0) {
                findViewCached<AppCompatImageView>(R.id.cameraTopFadeGradient).apply {
                    setImageResource(gradient)
                    isVisible = true
                }
            }
            gradient = getResourceId(R.styleable.CameraOverlayView_camera_gradient_bottom, 0)
            if (gradient != 0) {
                findViewCached<AppCompatImageView>(R.id.cameraBottomFadeGradient).apply {
                    setImageResource(gradient)
                    isVisible = true
                }
            }
            // An unknown position id falls back to LEFT. updateMusicIconForPosition then hides the
            // music button that is not used for that position.
            musicScreenPosition = MusicScreenPosition.fromPosId(
                getInt(R.styleable.CameraOverlayView_icon_music_screen_position, MusicScreenPosition.LEFT.posId)
            )
            updateMusicIconForPosition()
            showTrackName = getBoolean(R.styleable.CameraOverlayView_icon_music_show_track_name, false)

            val effectsListBackground =
                getResourceId(R.styleable.CameraOverlayView_camera_effects_list_background, 0)
            findViewCached<LinearLayout>(R.id.cameraEffectsListContainerView).setBackgroundResource(
                effectsListBackground
            )
            val speedRecorderBackground =
                getResourceId(R.styleable.CameraOverlayView_camera_speed_picker_background, 0)
            findViewCached<ItemPickerView>(R.id.cameraOverlaySpeedPickerView).setBackgroundResource(
                speedRecorderBackground
            )
            animateCameraSwitch = getBoolean(
                R.styleable.CameraOverlayView_icon_camera_switch_animate,
                true
            )
            // The TypedArray is recycled only after every attribute is read; nothing may read from
            // it past this point.
            recycle()
        }

        // The speed button starts with the normal x1 icon; setRecordingSpeedIcon replaces it once
        // a speed is set.
        recordingSpeedIcons[PlaybackSpeed.X1]?.also {
            findViewCached<TitledImageView>(R.id.cameraOverlaySpeedBtn).setImageResource(it)
        }

        // Runs before any host callback is set, so the music button is enabled (nothing recorded)
        // and the timer button is left as laid out because timerState is null.
        updateAllButtons()

        // Fill the speed picker with items for each speed
        PlaybackSpeed.values()
            .map {
                (LayoutInflater.from(context).inflate(
                    R.layout.item_speed_picker,
                    findViewCached<ItemPickerView>(R.id.cameraOverlaySpeedPickerView),
                    false
                ) as TextView).apply {
                    // The tag carries the PlaybackSpeed, which onItemSelected casts back.
                    tag = it
                    setText(it.textRes)
                }
            }
            .apply {
                // Only the first item gets the rounded background. first() throws if PlaybackSpeed
                // has no values.
                first().background = ContextCompat.getDrawable(context, R.drawable.bg_rounded_speed_option)
            }
            .also {
                // Each item carries its PlaybackSpeed as a tag, and setSpeed selects by that same
                // tag.
                findViewCached<ItemPickerView>(R.id.cameraOverlaySpeedPickerView).setItems(it)
            }
        findViewCached<ItemPickerView>(R.id.cameraOverlaySpeedPickerView).changeCallback =
            object : ItemPickerView.OnItemSelectedListener {
                override fun onItemSelected(view: View) {
                    actionCallback?.onSpeedSelected(view.tag as PlaybackSpeed)
                }
            }

        // Effects scroll horizontally; with no item animator, resubmitted lists switch the check
        // state without change animations.
        with(findViewCached<RecyclerView>(R.id.cameraEffectsRv)) {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = effectsAdapter
            itemAnimator = null
        }
    }

    private fun updateFlashlightButton() {
        // Image and activated state follow flashlightOn, while visibility needs both the camera's
        // flashlight availability and the host's support flag.
        findViewCached<TitledImageView>(R.id.cameraOverlayFlashlightBtn).setImageResource(flashlightIcons[flashlightOn.toInt()])
        findViewCached<TitledImageView>(R.id.cameraOverlayFlashlightBtn).isActivated = flashlightOn
        findViewCached<TitledImageView>(R.id.cameraOverlayFlashlightBtn).isVisible =
            flashlightAvailable && supportsFlashlight
    }

    private fun updateMasksButton() {
        findViewCached<TitledImageView>(R.id.cameraOverlayMasksBtn).setImageResource(maskIcons[maskApplied.toInt()])
        findViewCached<TitledImageView>(R.id.cameraOverlayMasksBtn).isActivated = maskApplied
    }

    private fun updateMuteMicButton() {
        findViewCached<TitledImageView>(R.id.cameraOverlayMuteMicBtn).setImageResource(muteMicIcons[muteMicEnabled.toInt()])
        findViewCached<TitledImageView>(R.id.cameraOverlayMuteMicBtn).isActivated = muteMicEnabled
    }

    private fun updateMusicButton() {
        // The on icon and the activated state mean a track name is set. The button is enabled only
        // while no segment is recorded, because setMusicEnabled receives isRecordingEmpty().
        getMusicIconView().setImageResource(musicIcons[(trackName != null).toInt()])
        setMusicEnabled(isRecordingEmpty())
        getMusicIconView().isActivated = trackName != null
    }

    private fun updatePipButton() {
        findViewCached<TitledImageView>(R.id.cameraOverlayPipBtn).setImageResource(pipIcons[pipApplied.toInt()])
        findViewCached<TitledImageView>(R.id.cameraOverlayPipBtn).isActivated = pipApplied
    }

    /**
     * Refreshes every icon from the stored flags. It sets images and activated states, with
     * visibility only for the flashlight button; updateButtonsVisibility handles visibility.
     */
    private fun updateAllButtons() {
        updateMusicButton()
        updateBeautyButton()
        updateFlashlightButton()
        updatePipButton()
        updateMasksButton()
        updateSwitchButton()
        updateColorEffectsButton()
        updateTimerButton()
        updateMuteMicButton()
        updateCloseButtonDescription()
    }

    /**
     * The delete-last button needs at least one segment and multi-record support. The Next
     * button's activated state comes from the host and is false without a callback.
     */
    private fun updateDeleteAndTimeLine() {
        findViewCached<TextView>(R.id.cameraOverlayDeleteLastBtn).isVisible =
            !isRecordingEmpty() && supportsMultiRecords
        findViewCached<TimeLineRecorderView>(R.id.cameraOverlayTimeLineRecorderView).isVisible =
            supportsMultiRecords && timeLineScreenPosition != TimeLineScreenPosition.NONE
        updateGalleryAndNextButtons(isRecordingEmpty())
        findViewCached<TextView>(R.id.cameraOverlayNextBtn).isActivated = actionCallback?.isRecordingEnabled() ?: false
    }

    private fun updateTimerButton() {
        // With no timer entry the button is left unchanged; it is activated for any non-zero
        // duration.
        timerState?.let { state ->
            with(findViewCached<TitledImageView>(R.id.cameraOverlayTimerBtn)) {
                setImageResource(state.iconResId)
                isActivated = state.durationMs != 0L
            }
        }
    }

    private fun isRecordingEmpty(): Boolean = videoDurations.isEmpty()

    /**
     * doOnPreDraw runs once, so each setActionCallback call registers one more one-shot
     * notification for the next frame.
     */
    private fun addPreDrawCallback() {
        // runs once, right before the next draw
        doOnPreDraw {
            actionCallback?.onOverlayPreDraw()
        }
    }

    private fun showRecordingAnimation() {
        animateRecordingStart()
    }

    private fun hideRecordingAnimation() {
        animateRecordingStop()
    }

    /**
     * recordingActive is what lets onRecordingTimeout and handleTouchUp treat the next release or
     * press as a stop.
     */
    private fun onRecordingStarted() {
        recordingActive = true
        animateRecordingStart()
    }

    /**
     * Fades out the controls that should not show while recording and keeps the list in
     * recordingViews for animateRecordingStop.
     */
    private fun animateRecordingStart() {
        if (timeLineScreenPosition == TimeLineScreenPosition.PARENT_TOP) {
            findViewCached<TextView>(R.id.cameraOverlayRemainingTime).isVisible = true
        }

        // The fixed views come first; collectRecordingViews adds the ones that depend on the
        // current mode and segment count.
        recordingViews = viewsToAnimateWhenRecording + collectRecordingViews()

        if (supportsExternalMusic) {
            arrayOf(getMusicIconView().createFadeAnimator(0f)).playTogetherWithCallbacks(
                ANIMATION_DURATION_MS,
                {},
                { getMusicIconView().isInvisible = true },
                0L,
                {}
            )
        }

        // A local copy, so the end callback hides this list even if recordingViews is reassigned
        // before the fade ends.
        val views = recordingViews
        views.createFadeAnimators(0f).playTogetherWithCallbacks(
            onAnimationEnd = { hideViews(views) }
        )

        // Only one of the gallery and Next buttons is visible at a time, and that one is hidden;
        // animateRecordingStop restores the right one.
        hideNextOrGallery()
    }

    /**
     * In either effects mode the effects panel hides during recording; otherwise the timeline
     * hides when it sits at the bottom with multi-records on. The delete-last button is added
     * whenever it could be visible.
     */
    private fun collectRecordingViews(): List<View> =
        mutableListOf<View>().apply {
            when (state) {
                CameraMode.TOGGLE_MASKS,
                CameraMode.TOGGLE_COLOR_EFFECTS -> add(findViewCached<LinearLayout>(R.id.cameraEffectsParentView))
                else -> {
                    if (timeLineScreenPosition == TimeLineScreenPosition.PARENT_BOTTOM && supportsMultiRecords) {
                        add(findViewCached<TimeLineRecorderView>(R.id.cameraOverlayTimeLineRecorderView))
                    }
                }
            }
            if (supportsMultiRecords && !isRecordingEmpty()) {
                add(findViewCached<TextView>(R.id.cameraOverlayDeleteLastBtn))
            }
        }

    /**
     * Cancels a running countdown, clears recordingActive and sends RecordStop to the button. The
     * return to idle comes later through the provider's result callback.
     */
    private fun cancelRecordingAnimation() {
        timerAnimationProvider?.cancel()
        recordingActive = false
        setPlayButtonVideoState(RecordStop)
    }

    private fun animateRecordingStop() {
        if (timeLineScreenPosition == TimeLineScreenPosition.PARENT_TOP) {
            findViewCached<TextView>(R.id.cameraOverlayRemainingTime).isVisible = false
        }
        if (supportsExternalMusic) {
            // Full opacity with no segments. With segments the icon returns at 0.5, matching the
            // disabled look that setMusicEnabled gives it.
            val alpha = if (isRecordingEmpty()) 1f else 0.5f
            arrayOf(getMusicIconView().createFadeAnimator(alpha)).playTogetherWithCallbacks(
                ANIMATION_DURATION_MS,
                { getMusicIconView().isVisible = true },
                { getMusicIconView().isVisible = true },
                0L,
                {}
            )
        }
        // A copy of the snapshot taken by animateRecordingStart.
        val views = recordingViews.toMutableList()

        // Views become visible at the start so the fade back to 1 can be seen, and again at the end, as the music
        // icon does: a start fade still running at the stop (no frame drawn since the press) hides them as it ends.
        views.createFadeAnimators(1f).playTogetherWithCallbacks(
            onAnimationStart = { showViews(views) },
            onAnimationEnd = { showViews(views) }
        )

        // Brings back the gallery button or the Next button, whichever the segment count calls
        // for, after hideNextOrGallery hid one of them.
        updateGalleryAndNextButtons(isRecordingEmpty())
    }

    private fun showViews(views: List<View>) {
        views.forEach { it.isVisible = true }
    }

    private fun hideViews(views: List<View>) {
        views.forEach { it.isInvisible = true }
    }

    /**
     * Picks whichever of the two is currently visible. If the gallery button is hidden, Next is
     * hidden even when it was already gone.
     */
    private fun hideNextOrGallery() {
        val gallery = findViewCached<TitledImageView>(R.id.cameraOverlayGalleryBtn)
        val viewToHide: View = if (gallery.isVisible) {
            findViewCached<TitledImageView>(R.id.cameraOverlayGalleryBtn)
        } else {
            findViewCached<TextView>(R.id.cameraOverlayNextBtn)
        }
        viewToHide.isVisible = false
    }

    /**
     * The panel's visibility before the toggle decides the direction: visible means this call
     * hides it.
     */
    private fun toggleEffectsPanel() {
        val hide = findViewCached<LinearLayout>(R.id.cameraEffectsParentView).isVisible
        effectsPanelVisible = hide

        updateGalleryAndNextButtons(isRecordingEmpty())

        // Example: with a 48 px dimension, opening the panel raises the record button container's
        // bottom margin by 48 and hiding lowers it by 48, each from the margin read when this call
        // starts.
        val translationSize =
            context.resources.getDimensionPixelSize(R.dimen.camera_translation_margin) * (if (hide) -1 else 1)

        bottomViewsToTranslate.forEach { view ->
            val layoutParams = view.layoutParams as? ViewGroup.MarginLayoutParams
            val baseMargin = layoutParams?.bottomMargin ?: 0
            // The margin is animated instead of translationY so that views constrained to the
            // container move with it.
            ValueAnimator.ofInt(0, translationSize).also { animator ->
                animator.duration = ANIMATION_DURATION_MS
                animator.addUpdateListener { valueAnimator ->
                    view.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                        bottomMargin = baseMargin + valueAnimator.animatedValue as Int
                    }
                }
                animator.start()
            }
        }

        // Hiding: the timeline is shown again if multi-records allow it, and the panel is set
        // invisible when its slide ends.
        if (hide) {
            findViewCached<TimeLineRecorderView>(R.id.cameraOverlayTimeLineRecorderView).isVisible =
                supportsMultiRecords && timeLineScreenPosition != TimeLineScreenPosition.NONE
            val panel = findViewCached<LinearLayout>(R.id.cameraEffectsParentView)
            arrayOf(panel.createSlideInAnimator()).playTogetherWithCallbacks(
                ANIMATION_DURATION_MS,
                {},
                { findViewCached<LinearLayout>(R.id.cameraEffectsParentView).isInvisible = true },
                0L,
                {}
            )
        } else {
            // Showing: the panel is first moved down by its measured height, so the slide starts
            // from below and the panel is visible for the whole slide.
            findViewCached<LinearLayout>(R.id.cameraEffectsParentView).translationY =
                findViewCached<LinearLayout>(R.id.cameraEffectsParentView).measuredHeight * 1.0f

            val panel = findViewCached<LinearLayout>(R.id.cameraEffectsParentView)
            arrayOf(panel.createSlideOutAnimator()).playTogetherWithCallbacks(
                ANIMATION_DURATION_MS,
                { findViewCached<LinearLayout>(R.id.cameraEffectsParentView).isVisible = true },
                {
                    // After the panel is open, the timeline stays visible only when it sits at the
                    // top with multi-records on, since at the bottom it would be covered by the
                    // panel.
                    findViewCached<TimeLineRecorderView>(R.id.cameraOverlayTimeLineRecorderView).isInvisible =
                        !(getSupportsMultiRecords() && timeLineScreenPosition == TimeLineScreenPosition.PARENT_TOP)
                },
                0L,
                {}
            )
        }
    }

    /**
     * With multi-records on, a finished segment stays for the next one; otherwise the host is told
     * the recording was cancelled.
     */
    private fun notifyRecordingStopped() {
        if (!supportsMultiRecords) {
            actionCallback?.onRecordingCancelled()
        }
    }

    /**
     * Only acts while the host reports a recording and the button is at ActionStart. A positive
     * timer first runs the countdown with the non-recording branch; otherwise the capture finishes
     * at once.
     */
    private fun handleTapRecording() {
        if (actionCallback?.isRecording() == true && photoCapturingState == ActionStart) {
            val timer = timerState
            if (timer != null && timer.isPositive()) {
                startTimerAnimation(forPhoto = false)
            } else {
                finishPhotoCapture()
            }
        }
    }

    /**
     * Starts a recording only when the host's recorder is PREPARED, no deferred stop is pending
     * and the video button is idle; in any other case the touch does nothing here.
     */
    private fun handlePhotoTap() {
        if (actionCallback?.getRecordingStateNow() == RecordingState.PREPARED && !deferredRecordingStop &&
            videoRecordingState == RecordIdle
        ) {
            val timer = timerState
            // A positive timer hands the start to timerPhotoCallback, which does the same three
            // steps when the countdown begins.
            if (timer != null && timer.isPositive()) {
                startTimerAnimation(forPhoto = true)
            } else {
                onRecordingStarted()
                resetTimer()
                setPlayButtonVideoState(
                    StartRecord(
                        maxDurationMs = actionCallback?.getMaxDurationMs() ?: 0L,
                        availableDurationMs = actionCallback?.getAvailableDurationMs() ?: 0L
                    )
                )
            }
        }
    }

    /**
     * Example: a down at 10000 ms and a check at 10250 ms gives 250, which is within 300, so the
     * release counts as a tap.
     */
    private fun isTapWithinWindow() =
        lastTapTime != -1L && (System.currentTimeMillis() - lastTapTime) <= TAP_DELTA_MS

    /**
     * Once gallery access is granted, shows the thumbnail list with its hint and open button, and
     * attaches the adapter from bgEffectsAdapter.
     */
    private fun showBgEffectGallery() {
        with(findViewCached<TextView>(R.id.bgEffectGalleryPermissionBtn)) { isGone = true }
        with(findViewCached<TextView>(R.id.bgEffectHintView)) {
            text = context.getString(R.string.background_effect_list_hint)
        }
        with(findViewCached<ImageView>(R.id.bgEffectOpenGalleryBtn)) { isVisible = true }
        with(findViewCached<RecyclerView>(R.id.bgEffectGalleryListView)) {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = bgEffectsAdapter
            itemAnimator = null
        }
        actionCallback?.onBackgroundEffectGalleryShown()
    }

    /**
     * Without gallery access only the permission button and its hint are shown.
     */
    private fun showBgEffectPermissionPrompt() {
        with(findViewCached<TextView>(R.id.bgEffectGalleryPermissionBtn)) { isVisible = true }
        with(findViewCached<RecyclerView>(R.id.bgEffectGalleryListView)) { isGone = true }
        with(findViewCached<TextView>(R.id.bgEffectEmptyTextView)) { isGone = true }
        with(findViewCached<ImageView>(R.id.bgEffectOpenGalleryBtn)) { isGone = true }
        with(findViewCached<TextView>(R.id.bgEffectHintView)) {
            text = context.getString(R.string.background_effect_list_permission)
        }
    }

    private fun handleTouchEvent(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // actionHandler is lateinit, so a touch before setActionPerIntervalHandler throws.
                // A disabled handler leaves lastTapTime at -1, so the matching ACTION_UP is not
                // treated as a tap.
                if (actionHandler.isEnabled()) {
                    lastTapTime = System.currentTimeMillis()
                    actionHandler.onActionPerInterval(SystemClock.elapsedRealtime())

                    // a short tap may take a photo, so recording starts only after the tap window
                    if (takePhotoOnTap && !photoCaptureInProgress) {
                        // The delayed handleTouchUp starts recording if the finger is still down
                        // after the tap window, which makes a hold record.
                        postDelayed(tapRunnable, TAP_DELTA_MS)
                    } else {
                        handleTouchUp()
                    }
                } else {
                    // Clearing the time makes the next ACTION_UP skip the tap branch;
                    // onRecordingTimeout then returns early unless a recording is active.
                    lastTapTime = -1L
                }
            }

            MotionEvent.ACTION_UP -> {
                // Example: a release 200 ms after the down is a tap, and tapRunnable is removed so
                // no recording starts. A release at 500 ms comes after tapRunnable already ran and
                // started recording, so it ends the recording unless a countdown is running.
                if (isTapWithinWindow()) {
                    if (takePhotoOnTap && !deferredRecordingStop && videoRecordingState == RecordIdle &&
                        photoCapturingState == ActionStart
                    ) {
                        // A tap while a capture is already in progress resets it instead of
                        // starting another.
                        if (!photoCaptureInProgress) handleTapRecording() else stopRecordingAnimation()
                        removeCallbacks(tapRunnable)
                    }
                } else if (timerAnimationProvider?.isRunning() != true) {
                    onRecordingTimeout()
                }
            }
        }
    }

    /**
     * A press with nothing running starts from zero progress; a press while recording or capturing
     * ends the recording instead.
     */
    private fun handleTouchUp() {
        if (!recordingActive && !photoCaptureInProgress) {
            setVideoRecordingProgress(0)
            handlePhotoTap()
        } else {
            onRecordingTimeout()
        }
    }

    /**
     * Facings other than FRONT and BACK return before any rotation is set, so the icon keeps its
     * angle. The ViewPropertyAnimator starts on its own.
     */
    private fun rotateSwitchIcon(value: CameraFacing) {
        findViewCached<TitledImageView>(R.id.cameraOverlaySwitchBtn).imageView.animate().apply {
            rotation(
                when (value) {
                    CameraFacing.FRONT -> -180f
                    CameraFacing.BACK -> 0f
                    else -> return
                }
            )
            duration = SWITCH_ANIMATION_DURATION_MS
        }
    }

    /**
     * Clones the current constraints and changes only the timeline and the close button. At the
     * bottom, the close button is pinned to the parent top; at the top, it sits below the
     * timeline. NONE applies the clone unchanged.
     */
    private fun applyTimeLineConstraints(timeLineScreenPosition: TimeLineScreenPosition) {
        val cameraOverlayConstraintSet = ConstraintSet()
        cameraOverlayConstraintSet.clone(this)
        val timeLineId = findViewCached<TimeLineRecorderView>(R.id.cameraOverlayTimeLineRecorderView).id
        when (timeLineScreenPosition) {
            TimeLineScreenPosition.PARENT_BOTTOM -> {
                cameraOverlayConstraintSet.connect(timeLineId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                cameraOverlayConstraintSet.connect(timeLineId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                cameraOverlayConstraintSet.connect(timeLineId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                cameraOverlayConstraintSet.clear(timeLineId, ConstraintSet.TOP)
                cameraOverlayConstraintSet.connect(
                    findViewCached<TitledImageView>(R.id.cameraOverlayCloseView).id, ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID, ConstraintSet.TOP
                )
            }
            TimeLineScreenPosition.PARENT_TOP -> {
                cameraOverlayConstraintSet.connect(timeLineId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                cameraOverlayConstraintSet.connect(timeLineId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                cameraOverlayConstraintSet.connect(timeLineId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                cameraOverlayConstraintSet.clear(timeLineId, ConstraintSet.BOTTOM)
                cameraOverlayConstraintSet.connect(
                    findViewCached<TitledImageView>(R.id.cameraOverlayCloseView).id, ConstraintSet.TOP, timeLineId,
                    ConstraintSet.BOTTOM
                )
            }
            TimeLineScreenPosition.NONE -> {
            }
        }
        cameraOverlayConstraintSet.applyTo(this)
    }

    /**
     * The clone runs after the guideline positions are set, so the cloned set carries the new
     * positions and applyTo does not put the old ones back.
     */
    private fun applyIconsConstraints(descriptionPosition: DescriptionPosition) {
        val startMargin = context.resources.getDimensionPixelSize(R.dimen.camera_action_icon_start_margin)
        findViewCached<Guideline>(R.id.guidelineRight).setGuidelineEnd(startMargin)
        val constraintSet = ConstraintSet()
        when (descriptionPosition) {
            DescriptionPosition.BOTTOM -> {
                // Example: with a 16 px start margin and a 64 px container, the left guideline
                // sits at 48 px, and attaching both the container's start and end to it centres
                // the icons on that line.
                val widthShift =
                    context.resources.getDimensionPixelSize(R.dimen.action_icon_container_width) / 2
                findViewCached<Guideline>(R.id.guidelineLeft).setGuidelineBegin(startMargin + widthShift)
                findViewCached<LinearLayout>(R.id.cameraOverlayLeftBottomIconsContainer).gravity =
                    Gravity.CENTER
                constraintSet.clone(this)
                constraintSet.connect(
                    findViewCached<LinearLayout>(R.id.cameraOverlayLeftBottomIconsContainer).id,
                    ConstraintSet.END,
                    findViewCached<Guideline>(R.id.guidelineLeft).id,
                    ConstraintSet.END
                )
            }
            else -> {
                findViewCached<Guideline>(R.id.guidelineLeft).setGuidelineBegin(startMargin)
                findViewCached<LinearLayout>(R.id.cameraOverlayLeftBottomIconsContainer).gravity =
                    Gravity.START
                constraintSet.clone(this)
            }
        }
        constraintSet.connect(
            findViewCached<LinearLayout>(R.id.cameraOverlayLeftBottomIconsContainer).id,
            ConstraintSet.START,
            findViewCached<Guideline>(R.id.guidelineLeft).id,
            ConstraintSet.START
        )
        constraintSet.connect(
            findViewCached<CustomIconsContainerLayout>(R.id.cameraOverlayTopRightIconsContainer).id,
            ConstraintSet.END,
            findViewCached<Guideline>(R.id.guidelineRight).id,
            ConstraintSet.END
        )
        constraintSet.applyTo(this)
    }

    /**
     * Does nothing unless a capture is in progress. Otherwise it returns the button to
     * ActionStart, restores the record button and close view translations, fades the hidden
     * controls back in and clears the flag.
     */
    private fun resetPhotoState() {
        if (!photoCaptureInProgress) return
        setPlayButtonPhotoState(ActionStart)
        resetTranslations()
        hideRecordingAnimation()
        photoCaptureInProgress = false
    }

    /**
     * Only the top timeline position shows the remaining-time text; without a formatter the text
     * is empty.
     */
    private fun updateRemainingTime(remainingTime: Long) {
        if (timeLineScreenPosition == TimeLineScreenPosition.PARENT_TOP) {
            findViewCached<TextView>(R.id.cameraOverlayRemainingTime).text =
                timeLineDurationFormatter?.format(remainingTime) ?: ""
        }
    }

    private fun updateMusicIconForPosition() {
        when (musicScreenPosition) {
            MusicScreenPosition.TOP -> findViewCached<TitledImageView>(R.id.cameraOverlayMusicBottomBtn).isVisible = false
            MusicScreenPosition.LEFT -> findViewCached<TitledImageView>(R.id.cameraOverlayMusicTopBtn).isVisible = false
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(viewId: Int): T {
        var view = viewCache[viewId]
        if (view == null) {
            view = findViewById(viewId)
            if (view != null) {
                viewCache[viewId] = view
            }
        }
        return view as T
    }

    private fun setPhotoIdleState() {
        setPlayButtonPhotoState(ActionStop)
    }

    private fun setFlashlightAvailable(available: Boolean) {
        flashlightAvailable = available
        updateFlashlightButton()
    }

    /**
     * Without a countdown the button moves to ActionStop at once; with one, timerPhotoCallback
     * does it when the countdown ends.
     */
    private fun finishPhotoCapture(byTimer: Boolean = false) {
        photoCaptureInProgress = true
        if (!byTimer) {
            setPhotoIdleState()
        }
        showRecordingAnimation()
    }

    private fun startTimerAnimation(forPhoto: Boolean) {
        // With no timer entry nothing happens, not even showing the countdown container.
        val state = timerState ?: return
        findViewCached<FrameLayout>(R.id.cameraOverlayTimerContainer).isVisible = true
        val callback = timerPhotoCallback
        callback.enabled = forPhoto
        timerAnimationProvider?.run {
            setListener(callback)
            setTimer(state)
        }
    }

    /**
     * The gallery button shows and takes clicks only with no segments and gallery support; Next
     * shows whenever segments exist.
     */
    private fun updateGalleryAndNextButtons(isEmpty: Boolean) {
        findViewCached<TitledImageView>(R.id.cameraOverlayGalleryBtn).isVisible =
            isEmpty && supportsGallery
        findViewCached<TitledImageView>(R.id.cameraOverlayGalleryBtn).isClickable =
            isEmpty && supportsGallery
        findViewCached<TextView>(R.id.cameraOverlayNextBtn).isVisible = !isEmpty
    }

    /**
     * The flag is stored before the icon refresh, because setRecordingSpeedIcon picks the selected
     * or normal icon set from it.
     */
    private fun setSpeedPickerState(speedPickerState: Boolean) {
        setSpeedPickerVisible(speedPickerState)
        speedPickerActive = speedPickerState
        recordingSpeed?.also { setRecordingSpeedIcon(it) }
    }

    private fun setSpeedPickerVisible(visible: Boolean) {
        findViewCached<ItemPickerView>(R.id.cameraOverlaySpeedPickerView).isInvisible = !visible
    }

    private fun setMaskViewsVisible(visible: Boolean) {
        // The list is filled on first use only; supports flags changed later do not add or remove
        // views from it.
        if (!::viewsToHideOnBackgroundMaskSelected.isInitialized) {
            viewsToHideOnBackgroundMaskSelected = mutableListOf<View>(
                findViewCached<FrameLayout>(R.id.cameraOverlayRecordButtonContainer)
            ).apply {
                // The timer button joins only if a CameraModeSource with available modes is
                // already set at this first call.
                if (supportsTimer) add(findViewCached<TitledImageView>(R.id.cameraOverlayTimerBtn))
                if (supportsMuteMic) add(findViewCached<TitledImageView>(R.id.cameraOverlayMuteMicBtn))
                if (supportsMasks) add(findViewCached<TitledImageView>(R.id.cameraOverlayMasksBtn))
                if (supportsBeautification) add(findViewCached<TitledImageView>(R.id.cameraOverlayBeautyBtn))
                if (supportsColorEffects) add(findViewCached<TitledImageView>(R.id.cameraOverlayColorEffectsBtn))
                if (supportsSpeedRecording && !supportsPip) add(findViewCached<TitledImageView>(R.id.cameraOverlaySpeedBtn))
                if (supportsPip) add(findViewCached<TitledImageView>(R.id.cameraOverlayPipBtn))
                if (supportsExternalMusic) add(getMusicIconView())
            }
        }

        viewsToHideOnBackgroundMaskSelected.forEach { it.isVisible = visible }
    }

    private fun resetTimer() {
        actionCallback?.onTimerReset()
    }

    private fun updateCloseButtonDescription() {
        setCloseImageResource(effectsPanelVisible)
        findViewCached<TitledImageView>(R.id.cameraOverlayCloseView).apply {
            setDescription(context.getString(closeButtonState.descriptionRes))
        }
    }

    private fun updateBeautyButton() {
        findViewCached<TitledImageView>(R.id.cameraOverlayBeautyBtn).setImageResource(beautyIcons[beautyApplied.toInt()])
        findViewCached<TitledImageView>(R.id.cameraOverlayBeautyBtn).isActivated = beautyApplied
    }

    private fun updateSwitchButton() {
        findViewCached<TitledImageView>(R.id.cameraOverlaySwitchBtn).setImageResource(cameraSwitchIcons[cameraFacingBack.toInt()])
    }

    private fun updateColorEffectsButton() {
        findViewCached<TitledImageView>(R.id.cameraOverlayColorEffectsBtn).setImageResource(colorIcons[colorEffectApplied.toInt()])
        findViewCached<TitledImageView>(R.id.cameraOverlayColorEffectsBtn).isActivated = colorEffectApplied
    }

    private fun setCloseImageResource(isNormalState: Boolean) {
        // The drafts mode always shows the back icon; otherwise back shows only when the caller
        // passes a non-normal state.
        val iconRes = if (closeButtonState == CloseButtonMode.DRAFTS || !isNormalState) {
            backIcon
        } else {
            closeIcon
        }
        findViewCached<TitledImageView>(R.id.cameraOverlayCloseView).setImageResource(iconRes)
        findViewCached<AppCompatImageView>(R.id.cameraConfigViewerCloseView).setImageResource(iconRes)
    }

    /**
     * A disabled music button is drawn at half opacity, and animateRecordingStop fades it back to
     * the same value.
     */
    private fun setMusicEnabled(enabled: Boolean) {
        val musicIcon = getMusicIconView()
        musicIcon.isEnabled = enabled
        musicIcon.alpha = if (enabled) 1.0f else 0.5f
    }

    /**
     * The only place the photo state changes; the provider always gets the same value that is
     * stored here.
     */
    internal fun setPhotoCapturingState(state: CameraAction) {
        photoCapturingState = state
        recordingAnimationProvider?.setCameraAction(state)
    }

    private fun setPlayButtonPhotoState(state: CameraAction) {
        setPhotoCapturingState(state)
    }

    private fun setPlayButtonVideoState(state: RecordState) {
        setVideoRecordingState(state)
    }

    private fun setVideoRecordingState(newState: RecordState) {
        // Example: RecordIdle after RecordIdle is skipped, while RecordStop after RecordStop is
        // forwarded to the provider again.
        if (newState == RecordIdle && videoRecordingState == newState) return
        videoRecordingState = newState
        recordingAnimationProvider?.setRecordState(newState)
    }

    fun setExposureInfo(iso: Int, expTime: Int) {
        findViewCached<TextView>(R.id.cameraOverlayExposureInfo).text = "Iso=$iso  ${expTime}ms"
        // The threshold is 1000 / 30 = 33 ms in integer division, so 34 ms is shown in magenta and
        // 20 ms in yellow.
        findViewCached<TextView>(R.id.cameraOverlayExposureInfo).setTextColor(
            if (expTime >= TimeUnit.SECONDS.toMillis(1) / 30) Color.MAGENTA else Color.YELLOW
        )
    }

    fun setTimeLineProgress(progress: Long) {
        findViewCached<TimeLineRecorderView>(R.id.cameraOverlayTimeLineRecorderView)
            .updateLastEntry(progress)
    }

    fun setGalleryImage(sourceUri: Uri) {
        with(findViewCached<TitledImageView>(R.id.cameraOverlayGalleryBtn)) {
            setImageBackgroundResource(galleryBackground)
            imageLoader?.loadImage(
                imageView,
                sourceUri
            )
            setContentDescription(R.string.titled_image_icon_cd_resource)
        }
    }

    /**
     * The last timeline entry is set to the last duration, or 0 for an empty list. The stop is
     * reported only when the button is idle; otherwise it waits in deferredRecordingStop.
     */
    fun setRecordedDurations(newDurations: List<Long>) {
        setVideoRecordingProgress(0)
        findViewCached<TimeLineRecorderView>(R.id.cameraOverlayTimeLineRecorderView)
            .updateLastEntry(newDurations.lastOrNull() ?: 0L)
        if (videoRecordingState == RecordIdle) {
            notifyRecordingStopped()
        } else {
            deferredRecordingStop = true
        }
    }

    fun setEffects(newEffects: List<CheckableArEffect>, scrollToSelected: Boolean) {
        effectsAdapter.submitList(newEffects) {
            runWhenViewAtLeast(Lifecycle.State.CREATED) {
                // indexOfSelected is -1 when nothing is checked. A checked first item (index 0)
                // scrolls only when scrollToSelected is set.
                val selectedEffect = newEffects.firstOrNull { it.isChecked }
                val indexOfSelected = selectedEffect?.let { effectToSelect ->
                    newEffects.indexOf(effectToSelect)
                } ?: -1

                if (indexOfSelected > 0 || scrollToSelected) {
                    findViewCached<RecyclerView>(R.id.cameraEffectsRv).scrollToPosition(indexOfSelected)
                }
            }
        }
    }

    fun setBeautyApplied(applied: Boolean) {
        beautyApplied = applied
        updateBeautyButton()
    }

    fun setFlashlightActive(active: Boolean) {
        // Ignored while the camera has no flashlight, so the stored on state only changes for the
        // back camera.
        if (!flashlightAvailable) return
        flashlightOn = active
        updateFlashlightButton()
    }

    fun setEffectsBackground(show: Boolean) {
        findViewCached<ConstraintLayout>(R.id.cameraOverlayEffectBgContainer).isVisible = show
        // The background-mask views hide while the effects background shows and come back when it
        // closes.
        setMaskViewsVisible(!show)

        if (show) {
            // The gallery or the permission prompt is chosen from the storage permission at the
            // moment the background opens.
            setupBackgroundMaskContainer(context.hasPermissions(getStoragePermissions()))
        }
    }

    fun clearEffectsAdapter() {
        effectsAdapter.clearItems()
    }

    /**
     * Ends the active recording, either at once or after a delay. Without an active recording
     * nothing happens.
     */
    fun onRecordingTimeout(byTap: Boolean = true) {
        if (!recordingActive) return
        // The duration recorded so far, from the host; it is 0 without a callback, which means a
        // tap stop is never delayed.
        val maxDuration = actionCallback?.getRecordedDurationMs() ?: 0L
        // During a running countdown the stop cancels it and resets the button instead of
        // scheduling anything.
        if (recordingActive && timerAnimationProvider?.isRunning() == true) {
            cancelRecordingAnimation()
            return
        }
        if (delayedPhotoScheduled) return
        // Example: a tap at progress 0 with 1200 ms recorded posts delayedPhotoAction after
        // getDurationForInterval(0) ms, or 1200 ms without a callback. A limit stop (byTap false)
        // skips this and cancels at once.
        if (byTap && videoRecordingProgress < maxDuration) {
            delayedPhotoScheduled = true
            removeCallbacks(delayedPhotoAction)
            val delta = actionCallback?.getDurationForInterval(videoRecordingProgress) ?: maxDuration
            postDelayed(delayedPhotoAction, delta)
            return
        }
        if (!recordingActive) return
        cancelRecordingAnimation()
    }

    fun resetTimeLine() {
        findViewCached<TimeLineRecorderView>(R.id.cameraOverlayTimeLineRecorderView).removeAllEntries()
    }

    fun startTimeLine() {
        findViewCached<TimeLineRecorderView>(R.id.cameraOverlayTimeLineRecorderView).addSplitView()
    }

    /**
     * Applies the supports flags to each control's visibility; call it after the setSupports*
     * setters, which do not touch any view. Speed controls show only with speed recording on and
     * picture-in-picture off.
     */
    fun updateButtonsVisibility() {
        findViewCached<TitledImageView>(R.id.cameraOverlaySpeedBtn).isVisible =
            supportsSpeedRecording && !supportsPip
        findViewCached<LinearLayout>(R.id.cameraOverlaySpeedPickerParentView).isVisible =
            supportsSpeedRecording && !supportsPip
        getMusicIconView().isVisible = supportsExternalMusic
        findViewCached<TitledImageView>(R.id.cameraOverlayMuteMicBtn).isVisible = supportsMuteMic
        findViewCached<TitledImageView>(R.id.cameraOverlayPipBtn).isVisible = supportsPip
        findViewCached<TextView>(R.id.cameraOverlayCameraFpsView).isVisible = supportsInfoAndPerformanceViews
        findViewCached<TextView>(R.id.cameraOverlayRenderFpsView).isVisible = supportsInfoAndPerformanceViews
        findViewCached<TextView>(R.id.cameraOverlayDebugBtn).isVisible = supportsInfoAndPerformanceViews
        findViewCached<TextView>(R.id.cameraOverlayExposureInfo).isVisible = supportsInfoAndPerformanceViews
        findViewCached<TitledImageView>(R.id.cameraOverlayTimerBtn).isVisible = supportsTimer
        findViewCached<TitledImageView>(R.id.cameraOverlaySwitchBtn).isVisible = supportsSwitchFacing
        findViewCached<TitledImageView>(R.id.cameraOverlayFlashlightBtn).isVisible =
            flashlightAvailable && supportsFlashlight
        findViewCached<TimeLineRecorderView>(R.id.cameraOverlayTimeLineRecorderView).isVisible =
            supportsMultiRecords && timeLineScreenPosition != TimeLineScreenPosition.NONE
        findViewCached<TitledImageView>(R.id.cameraOverlayBeautyBtn).isVisible = supportsBeautification
        findViewCached<TitledImageView>(R.id.cameraOverlayMasksBtn).isVisible = supportsMasks
        findViewCached<TitledImageView>(R.id.cameraOverlayColorEffectsBtn).isVisible = supportsColorEffects
    }

    fun getActionCallback(): ActionCallback? {
        return actionCallback
    }

    fun getEffectTypeId(): Int? {
        return effectsAdapter.getFirstTypeId()
    }

    /**
     * TOP uses the top button and LEFT the bottom one; updateMusicIconForPosition hides the other.
     */
    fun getMusicIconView(): TitledImageView =
        when (musicScreenPosition) {
            MusicScreenPosition.TOP -> findViewCached(R.id.cameraOverlayMusicTopBtn)
            MusicScreenPosition.LEFT -> findViewCached(R.id.cameraOverlayMusicBottomBtn)
        }

    fun getPhotoCapturingState(): CameraAction {
        return photoCapturingState
    }

    fun getRemainingTimeListener(): (Long) -> Unit {
        return remainingTimeListener
    }

    fun getState(): CameraMode {
        return state
    }

    fun getSupportsBeautification(): Boolean {
        return supportsBeautification
    }

    fun getSupportsColorEffects(): Boolean {
        return supportsColorEffects
    }

    fun getSupportsExternalMusic(): Boolean {
        return supportsExternalMusic
    }

    fun getSupportsFlashlight(): Boolean {
        return supportsFlashlight
    }

    fun getSupportsGallery(): Boolean {
        return supportsGallery
    }

    fun getSupportsInfoAndPerformanceViews(): Boolean {
        return supportsInfoAndPerformanceViews
    }

    fun getSupportsMasks(): Boolean {
        return supportsMasks
    }

    fun getSupportsMultiRecords(): Boolean {
        return supportsMultiRecords
    }

    fun getSupportsMuteMic(): Boolean {
        return supportsMuteMic
    }

    fun getSupportsPip(): Boolean {
        return supportsPip
    }

    fun getSupportsSpeedRecording(): Boolean {
        return supportsSpeedRecording
    }

    fun getSupportsSwitchFacing(): Boolean {
        return supportsSwitchFacing
    }

    fun getTakePhotoOnTap(): Boolean {
        return takePhotoOnTap
    }

    fun getVideoRecordingProgress(): Int {
        return videoRecordingProgress
    }

    fun getVideoRecordingState(): RecordState {
        return videoRecordingState
    }

    fun isPhotoCaptureInProgress(): Boolean = photoCaptureInProgress

    fun isPhotoCreationInProgress(): Boolean = photoCreationInProgress

    fun isRecordingActive(): Boolean = recordingActive

    fun pauseTimeLine() {
        findViewCached<TimeLineRecorderView>(R.id.cameraOverlayTimeLineRecorderView).markLastEntryDeleted()
    }

    fun setEmptyGalleryImage() {
        with(findViewCached<TitledImageView>(R.id.cameraOverlayGalleryBtn)) {
            background = null
            setImageResource(emptyGalleryIcon)
            setContentDescription(R.string.titled_image_icon_cd_empty)
        }
    }

    fun removeMarkedTimeLineEntry() {
        findViewCached<TimeLineRecorderView>(R.id.cameraOverlayTimeLineRecorderView).removeLastEntry()
    }

    fun onTimeLineRecordingStateChanged() {
        resetPhotoState()
        updateAllButtons()
    }

    /**
     * Resets the record button container and close view to their resting translation and full
     * opacity, and the timeline to full opacity, undoing the recording start slide and fade.
     */
    fun resetTranslations() {
        bottomViewsToTranslate.forEach { view ->
            view.translationY = 0f
            view.alpha = 1f
        }
        topViewsToTranslate.forEach { view ->
            view.translationY = 0f
            view.alpha = 1f
        }
        findViewCached<TimeLineRecorderView>(R.id.cameraOverlayTimeLineRecorderView).alpha = 1f
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The popup kept by showGalleryPopup is dismissed with the view, so it does not outlive
        // the window it was attached to.
        popupWindow?.dismiss()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Returning true while a photo is being created takes the gesture from the children, which
        // then get a cancel, and sends the rest to onTouchEvent.
        if (photoCreationInProgress) {
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // We are taking a photo now and no need to store a touch target.
        if (photoCaptureInProgress) return super.onTouchEvent(event)

        when (state) {
            CameraMode.TOGGLE_MASKS,
            CameraMode.TOGGLE_COLOR_EFFECTS -> {
                val effectsPanel = findViewCached<LinearLayout>(R.id.cameraEffectsParentView)
                effectsPanel.getHitRect(hitRect)
                // Only a touch outside the panel's hit rect triggers the close button's click;
                // touches inside reach the panel as usual.
                if (!hitRect.contains(event.x.toInt(), event.y.toInt())) {
                    // Clicking outside of effects panes
                    findViewCached<TitledImageView>(R.id.cameraOverlayCloseView).performClick()
                    return true // to prevent further click event processing outside of scroll panel
                }
            }
            CameraMode.SPEED_OPTIONS_OPEN -> {
                val speedPicker = findViewCached<LinearLayout>(R.id.cameraOverlaySpeedPickerParentView)
                speedPicker.getHitRect(hitRect)
                if (!hitRect.contains(event.x.toInt(), event.y.toInt())) {
                    // Clicking outside of picker panes, treat same as clicking on
                    // back button
                    findViewCached<TitledImageView>(R.id.cameraOverlayCloseView).performClick()
                    return true // to prevent further click event processing outside of scroll panel
                }
            }
            else -> { // ignore
            }
        }

        return super.onTouchEvent(event)
    }

    fun showGalleryPopup() {
        // Waits for layout so the anchor has a position; the popup returned by the host is kept so
        // onDetachedFromWindow can dismiss it.
        doOnLayout {
            actionCallback?.createGalleryPopup(
                this@CameraOverlayView,
                findViewCached<TitledImageView>(R.id.cameraOverlayGalleryBtn)
            )?.also {
                popupWindow = it
            }
        }
    }

    fun onRecordingPrepared() {
        // The timeline gets the host's available duration, 0 without a callback. The provider goes
        // idle directly, without the duplicate check in setVideoRecordingState, and
        // videoRecordingState is left unchanged.
        findViewCached<TimeLineRecorderView>(R.id.cameraOverlayTimeLineRecorderView)
            .setAvailableDuration(actionCallback?.getAvailableDurationMs() ?: 0L)
        recordingAnimationProvider?.setRecordState(RecordIdle)
    }

    fun startRecordingOnTouch() {
        // Starts the same way a press does, but without the actionHandler.isEnabled check or the
        // tap delay: handleTouchUp runs at once.
        if (videoRecordingState == RecordIdle && photoCapturingState == ActionStart) {
            lastTapTime = System.currentTimeMillis()
            actionHandler.onActionPerInterval(SystemClock.elapsedRealtime())
            tapRunnable.run()
        }
    }

    /**
     * Resets the capture state, cancels any countdown and removes a pending tapRunnable, so no
     * start fires after a quick release.
     */
    fun stopRecordingAnimation() {
        resetPhotoState()
        timerAnimationProvider?.cancel()
        removeCallbacks(tapRunnable)
    }

    fun setActionCallback(actionCallback: ActionCallback?) {
        // Each call also queues one onOverlayPreDraw for the next frame.
        this.actionCallback = actionCallback
        addPreDrawCallback()
    }

    fun setActionPerIntervalHandler(actionHandler: ActionHandler) {
        this.actionHandler = actionHandler
    }

    fun setBackgroundMaskThumbs(thumbs: List<CheckableSimpleGalleryResource>) {
        // The empty text shows in place of the list when there are no thumbs.
        findViewCached<RecyclerView>(R.id.bgEffectGalleryListView).isVisible = thumbs.isNotEmpty()
        findViewCached<TextView>(R.id.bgEffectEmptyTextView).isVisible = thumbs.isEmpty()

        bgEffectsAdapter.submitList(thumbs) {
            runWhenViewAtLeast(Lifecycle.State.CREATED) {
                // After the list is applied, the first checked thumb is scrolled into view and
                // reported to the host as selected; with none checked nothing is reported.
                val selected = thumbs.withIndex().firstOrNull { it.value.checked }
                    ?: return@runWhenViewAtLeast
                findViewCached<RecyclerView>(R.id.bgEffectGalleryListView).scrollToPosition(selected.index)
                actionCallback?.onGalleryItemSelected(selected.value.data)
            }
        }
    }

    fun setCameraFacing(newFacing: CameraFacing) {
        // Only the back camera counts as having a flashlight, so the flashlight button hides for
        // the front camera.
        cameraFacingBack = newFacing == CameraFacing.BACK
        setFlashlightAvailable(cameraFacingBack)
        if (animateCameraSwitch) {
            rotateSwitchIcon(newFacing)
        }

        findViewCached<TitledImageView>(R.id.cameraOverlaySwitchBtn).contentDescription =
            context.getString(if (cameraFacingBack) R.string.camera_mode_back else R.string.camera_mode_front)
        updateSwitchButton()
    }

    fun setCameraFps(fps: Int) {
        findViewCached<TextView>(R.id.cameraOverlayCameraFpsView).text = "Camera fps: $fps"
    }

    fun setCameraInfoText(infoText: String) {
        findViewCached<TextView>(R.id.cameraConfigViewerText).text = infoText
    }

    fun setCheckedEffectActionCallback(actionCallback: EffectsAdapter.OnEffectClickListener) {
        effectsAdapter.clickListener = actionCallback
    }

    fun setCloseButtonState(state: CloseButtonMode) {
        closeButtonState = state
        updateCloseButtonDescription()
    }

    fun setColorEffectApplied(applied: Boolean) {
        colorEffectApplied = applied
        updateColorEffectsButton()
    }

    fun setDurationFormatter(durationFormatter: DurationFormat) {
        this.bgDurationFormatter = durationFormatter
    }

    fun setImageLoader(imageLoader: ImageLoader) {
        this.imageLoader = imageLoader
        effectsAdapter.imageLoader = imageLoader
    }

    fun setMaskApplied(applied: Boolean) {
        maskApplied = applied
        updateMasksButton()
    }

    fun setMuteMicEnabled(enabled: Boolean) {
        muteMicEnabled = enabled
        updateMuteMicButton()
    }

    fun setPhotoCreationInProgress(inProgress: Boolean) {
        photoCreationInProgress = inProgress
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setRecordingAnimationProvider(recordingAnimationProvider: CameraStateListener) {
        this.recordingAnimationProvider = recordingAnimationProvider
        recordingAnimationProvider.createView(context).apply {
            // The listener returns false, so the record button view still gets each event after
            // handleTouchEvent has seen it.
            setOnTouchListener { _, motionEvent ->
                // let the record button handle the event as well
                handleTouchEvent(motionEvent)
                false
            }
        }.also {
            // Any earlier record button view is removed, so only one is in the container at a
            // time.
            findViewCached<FrameLayout>(R.id.cameraOverlayRecordButtonContainer).apply {
                removeAllViews()
                addView(it)
            }
        }

        recordingAnimationProvider.apply {
            setOnStopListener {
                recordingControlsHidden = false
            }
            // On a granted result, the button returns to idle, any stop deferred by
            // setRecordedDurations is delivered exactly once, and the hidden controls fade back.
            // Otherwise the timeline's open entry is closed at the recorded duration. Either way
            // the recording is stopped through getCurrentRecordingState.
            setOnPermissionResult { granted ->
                if (granted) {
                    setPlayButtonVideoState(RecordIdle)
                    if (deferredRecordingStop) {
                        notifyRecordingStopped()
                        deferredRecordingStop = false
                    }
                    animateRecordingStop()
                } else {
                    findViewCached<TimeLineRecorderView>(R.id.cameraOverlayTimeLineRecorderView).trimLastEntry(
                        actionCallback?.getRecordedDurationMs() ?: 0L
                    )
                }
                actionCallback?.getCurrentRecordingState()
            }
            // When recording starts, the record button container slides down and the close view
            // slides up by the same distance. Both fade out together with the timeline over 100
            // ms, and recordingControlsHidden is set when the fade ends.
            setOnStartListener {
                val animators = bottomViewsToTranslate.map {
                    it.createSlideByAnimator(yShiftAnimationSize)
                }.toTypedArray() +
                    topViewsToTranslate.map {
                        it.createSlideByAnimator(-yShiftAnimationSize)
                    }.toTypedArray() +
                    (bottomViewsToTranslate + topViewsToTranslate).createFadeAnimators(0f)
                (animators +
                    findViewCached<TimeLineRecorderView>(R.id.cameraOverlayTimeLineRecorderView).createFadeAnimator(0f))
                    .playTogetherWithCallbacks(
                        RECORDING_ANIMATION_DURATION_MS,
                        onAnimationEnd = { recordingControlsHidden = true }
                    )
            }
        }
    }

    fun setRecordingSpeedIcon(cameraSpeed: PlaybackSpeed) {
        // The speed is stored so that setSpeedPickerState can redraw the icon when the picker
        // opens or closes.
        recordingSpeed = cameraSpeed
        val icons = if (speedPickerActive) recordingSpeedSelectedIcons else recordingSpeedIcons
        icons[cameraSpeed]?.also { icon ->
            findViewCached<TitledImageView>(R.id.cameraOverlaySpeedBtn).setImageResource(icon)
            // The button is activated for any speed other than the default.
            findViewCached<TitledImageView>(R.id.cameraOverlaySpeedBtn).isActivated =
                cameraSpeed != PlaybackSpeed.default
        }
    }

    fun setRemainingTimeListener(listener: (Long) -> Unit) {
        remainingTimeListener = listener
    }

    fun setRenderFps(fps: Int) {
        findViewCached<TextView>(R.id.cameraOverlayRenderFpsView).text = "Render fps: $fps"
    }

    fun setSpeed(speed: PlaybackSpeed) {
        findViewCached<ItemPickerView>(R.id.cameraOverlaySpeedPickerView).setSelectedByTag(speed)
    }

    /**
     * Switching straight between the two effects modes keeps the panel open and only changes its
     * label. Moving to NORMAL from either mode closes it.
     */
    fun setState(newState: CameraMode) {
        when (newState) {
            CameraMode.TOGGLE_MASKS -> {
                if (this.state != CameraMode.TOGGLE_COLOR_EFFECTS) {
                    switchEffectsPanel()
                }
                findViewCached<TextView>(R.id.cameraEffectsLabel).setText(R.string.label_camera_effects_mask)
            }
            CameraMode.TOGGLE_COLOR_EFFECTS -> {
                if (this.state != CameraMode.TOGGLE_MASKS) {
                    switchEffectsPanel()
                }
                findViewCached<TextView>(R.id.cameraEffectsLabel).setText(R.string.label_camera_effects_luts)
            }
            CameraMode.SPEED_OPTIONS_OPEN -> {
                setSpeedPickerState(true)
            }
            CameraMode.NORMAL -> {
                if (this.state == CameraMode.TOGGLE_MASKS || this.state == CameraMode.TOGGLE_COLOR_EFFECTS) {
                    switchEffectsPanel()
                }
            }
            else -> {
                // Nothing
            }
        }
        // Every state other than SPEED_OPTIONS_OPEN closes the speed picker.
        if (newState != CameraMode.SPEED_OPTIONS_OPEN) {
            setSpeedPickerState(false)
        }
        // Stored last, because the branches above compare against the previous state.
        this.state = newState
    }

    /**
     * This and the other setSupports* setters only store the flag; updateButtonsVisibility or the
     * next rebuild applies it.
     */
    fun setSupportsBeautification(supports: Boolean) {
        supportsBeautification = supports
    }

    fun setSupportsColorEffects(supports: Boolean) {
        supportsColorEffects = supports
    }

    fun setSupportsExternalMusic(supports: Boolean) {
        supportsExternalMusic = supports
    }

    fun setSupportsFlashlight(supports: Boolean) {
        supportsFlashlight = supports
    }

    fun setSupportsGallery(supports: Boolean) {
        supportsGallery = supports
    }

    fun setSupportsInfoAndPerformanceViews(supports: Boolean) {
        supportsInfoAndPerformanceViews = supports
    }

    fun setSupportsMasks(supports: Boolean) {
        supportsMasks = supports
    }

    fun setSupportsMultiRecords(supports: Boolean) {
        supportsMultiRecords = supports
    }

    fun setSupportsMuteMic(supports: Boolean) {
        supportsMuteMic = supports
    }

    fun setSupportsPip(supports: Boolean) {
        supportsPip = supports
    }

    fun setSupportsSpeedRecording(supports: Boolean) {
        supportsSpeedRecording = supports
    }

    fun setSupportsSwitchFacing(supports: Boolean) {
        supportsSwitchFacing = supports
    }

    fun setTakePhotoOnTap(takePhotoOnTap: Boolean) {
        this.takePhotoOnTap = takePhotoOnTap
    }

    fun setTimeLineDurationFormatter(durationFormatter: DurationFormat) {
        timeLineDurationFormatter = durationFormatter
    }

    fun setTimeLineMode(timeLineMode: TimeLineRecorderView.TimeLineMode) {
        findViewCached<TimeLineRecorderView>(R.id.cameraOverlayTimeLineRecorderView).setTimeLineMode(timeLineMode)
    }

    @Suppress("UNUSED_PARAMETER")
    fun setTimerActionProvider(timerActionProvider: CameraOverlay) {
    }

    fun setTimerAnimationProvider(timerAnimationProvider: TimerSource) {
        this.timerAnimationProvider = timerAnimationProvider
        // The countdown view is added to the timer container, which stays invisible until
        // startTimerAnimation shows it.
        timerAnimationProvider.createView(context).also {
            findViewCached<FrameLayout>(R.id.cameraOverlayTimerContainer).addView(it)
        }
    }

    fun setTimerState(timerState: TimerEntry?) {
        // The timer button is refreshed right away; a null entry leaves it as it was.
        this.timerState = timerState
        updateTimerButton()
    }

    fun setTimerStateProvider(timerStateProvider: CameraModeSource) {
        this.timerStateProvider = timerStateProvider
    }

    fun setTimerUpdateProvider(timerUpdateProvider: Ticker) {
        this.timerUpdateProvider = timerUpdateProvider
    }

    fun setTrackName(trackName: String?) {
        this.trackName = trackName
        // The track name is used as the button's description only when the attribute allows it,
        // and a null name falls back to the default music description.
        if (showTrackName) {
            getMusicIconView().setDescription(
                this.trackName ?: context.getString(R.string.control_description_music)
            )
        }
        updateMusicButton()
    }

    /**
     * Replaces the whole list. An empty list re-enables music and shows the gallery. A recorded
     * segment gets its entry on the timeline; Delete last removes it there (removeMarkedTimeLineEntry).
     */
    fun setVideoDurations(newDurations: List<Long>) {
        // Only entries past the old length reach the timeline. Example: going from [1000, 2000] to
        // [1000, 2000, 1500] adds one entry for 1500, while a shorter list adds nothing.
        newDurations.drop(videoDurations.size).forEach {
            findViewCached<TimeLineRecorderView>(R.id.cameraOverlayTimeLineRecorderView).addEntry(it)
        }
        videoDurations.clear()
        videoDurations.addAll(newDurations)
        updateDeleteAndTimeLine()
        setMusicEnabled(isRecordingEmpty())
    }

    // The remaining time or the hands-free stop position is reached: the recording ends at once.
    fun setVideoRecordingLimitReached(reached: Boolean) {
        // Called with false, this does nothing. Passing byTap = false skips the delayed stop in
        // onRecordingTimeout.
        if (reached) onRecordingTimeout(byTap = false)
    }

    fun setVideoRecordingProgress(value: Int) {
        videoRecordingProgress = value
        // The same value goes to the record button as its max duration and to the timeline as its
        // progress.
        recordingAnimationProvider?.setMaxDuration(value.toLong())
        findViewCached<TimeLineRecorderView>(R.id.cameraOverlayTimeLineRecorderView).setRecordingProgress(value.toLong())
    }

    fun setupBackgroundMaskContainer(hasGalleryPermission: Boolean) {
        when {
            hasGalleryPermission -> showBgEffectGallery()
            else -> showBgEffectPermissionPrompt()
        }
    }

    fun cancelAllRecordingCallbacks() {
        // Stops an active recording, cancels the countdown and drops a pending tap start, in that
        // order.
        onRecordingTimeout()
        timerAnimationProvider?.cancel()
        removeCallbacks(tapRunnable)
    }

    fun switchEffectsPanel() {
        // The icon is set after the toggle, because toggleEffectsPanel updates
        // effectsPanelVisible.
        toggleEffectsPanel()
        setCloseImageResource(effectsPanelVisible)
    }

    companion object {
        /**
         * Length of the tap window in handleTouchEvent and isTapWithinWindow; it is also the delay
         * before a held press starts recording.
         */
        private const val TAP_DELTA_MS = 300L
        private const val ANIMATION_DURATION_MS = 250L
        private const val SWITCH_ANIMATION_DURATION_MS = 400L
        private const val RECORDING_ANIMATION_DURATION_MS = 100L
    }

    /**
     * The overlay's link to the host. Every call here is made through the nullable actionCallback,
     * so with no callback durations read as 0 and boolean checks read as false.
     */
    interface ActionCallback {
        fun getDurationForInterval(progress: Int): Long
        fun createGalleryPopup(parent: View, anchor: View): PopupWindow?
        fun onRecordingCancelled()
        fun onSpeedSelected(speed: PlaybackSpeed)
        fun onGalleryItemSelected(resource: MediaSource)
        fun onOverlayPreDraw()
        fun onGalleryResourceClicked(resource: MediaSource)
        fun getCurrentRecordingState(): RecordingState?
        fun isRecordingEnabled(): Boolean
        fun getRecordingStateNow(): RecordingState?
        fun getRecordedDurationMs(): Long
        fun onBackgroundEffectGalleryShown()
        fun getMaxDurationMs(): Long
        fun getAvailableDurationMs(): Long
        fun onTimeLineReset()
        fun onTimerReset(): RecordingState?
        fun isRecording(): Boolean
        /**
         * Has an empty default body, so an implementer does not have to override it.
         */
        fun onAction() {}
    }

    private enum class MusicScreenPosition(val posId: Int) {
        LEFT(0),
        TOP(1);

        companion object {
            /**
             * Any unknown id falls back to LEFT.
             */
            fun fromPosId(posId: Int) =
                values().firstOrNull { it.posId == posId } ?: LEFT
        }
    }

    enum class TimeLineScreenPosition(val id: Int) {
        PARENT_BOTTOM(0),
        PARENT_TOP(1),
        NONE(9);

        companion object {
            /**
             * Unlike MusicScreenPosition, an unknown id has no fallback: first throws
             * NoSuchElementException.
             */
            fun fromId(id: Int) =
                values().first { it.id == id }
        }
    }
}

/**
 * Used as the background gallery adapter's click listener; it passes the clicked resource's data
 * to the host and does nothing when no callback is set.
 */
internal class ResourceSelectedListener(
    private val view: CameraOverlayView
) : (CheckableSimpleGalleryResource) -> Unit {
    override fun invoke(resource: CheckableSimpleGalleryResource) {
        view.actionCallback?.onGalleryResourceClicked(resource.data)
    }
}

/**
 * Reads the exit_shift_animation dimension in whole pixels each time it is invoked.
 */
internal class ExitShiftDimension(
    private val context: Context
) : () -> Float {
    override fun invoke(): Float {
        return context.resources.getDimensionPixelSize(R.dimen.exit_shift_animation).toFloat()
    }
}

/**
 * Uses GONE, unlike hideViews in the overlay, so the listed views also give up their layout space.
 */
internal class HideViewsAction(
    private val views: List<View>
) : () -> Unit {
    override fun invoke() {
        views.forEach { it.visibility = View.GONE }
    }
}

/**
 * Sets each listed view to VISIBLE when invoked.
 */
internal class ShowViewsAction(
    private val views: List<View>
) : () -> Unit {
    override fun invoke() {
        views.forEach { it.visibility = View.VISIBLE }
    }
}

/**
 * Puts the photo button back to ActionStart and then asks the host to reset its timer.
 */
internal class ResetStateAction(
    private val view: CameraOverlayView
) : () -> Unit {
    override fun invoke() {
        view.setPhotoCapturingState(CameraAction.ActionStart)
        view.actionCallback?.onTimerReset()
    }
}

/**
 * On run, sends the host the same pre-draw notification that addPreDrawCallback sends.
 */
internal class CallbackRunnable(
    private val view: View,
    private val overlay: CameraOverlayView
) : Runnable {
    override fun run() {
        overlay.actionCallback?.onOverlayPreDraw()
    }
}

/**
 * Takes a flag and ignores it; it fits wherever a (Boolean) -> Unit is expected.
 */
internal object IgnoreFlagAction : (Boolean) -> Unit {
    override fun invoke(flag: Boolean) {
        // no-op
    }
}

internal object IgnoreFlagHandler : (Boolean) -> Unit {
    override fun invoke(flag: Boolean) {
        // no-op
    }
}

/**
 * Does nothing; it fits wherever a () -> Unit is expected.
 */
internal object EmptyAction : () -> Unit {
    override fun invoke() {
        // no-op
    }
}

internal object NoOpAction : () -> Unit {
    override fun invoke() {
        // no-op
    }
}

internal object IgnoreBooleanValue : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        // no-op
    }
}

internal object IgnoreBooleanFlag : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        // no-op
    }
}
