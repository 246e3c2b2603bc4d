package com.fenriro.sdk.ar.handler

import com.fenriro.android.sdk.camera.DeviceParams

/**
 * Provides config to configure camera behaviour
 *
 * @param minRecordedTotalVideoDurationMs - minimal total duration of recorded video. In case of multirecords it includes sum of durations of all video chunks
 * @param maxRecordedTotalVideoDurationMs - maximum total duration of recorded video. In case of multirecords it includes sum of durations of all video chunks
 * @param minRecordedChunkVideoDurationMs - duration of one recorded chunk (for multirecords). Video will be saved only if its duration exceeds this value
 * @param supportsFlashlight - specifies whether camera flash would be handled
 * @param supportsMuteMic - specifies whether mic would be turned on or off
 * @param supportsMultiRecords - specifies whether multirecording will be handled
 * @param supportsSpeedRecording - specifies whether speed of recording would be handled
 * @param supportsExternalMusic - specifies whether external music would be supported
 * @param takePhotoOnTap - specifies whether photo would be taken by tapping on screen
 * @param fenriroMaskBeauty - specifies skin beatification (supported only if [hasMasksAssetsPath] == true)
 * @param fenriroMasksAssetsPath - path to dir which stores mask for mask handler placed in "assets" folder
 * @param cameraFpsMode - camera hardware fps mode
 * @param showCameraInfoAndPerformance - the ability to show information and performance on the camera
 * @param switchFacingOnDoubleTap - specifies whether camera facing would be switched by double tap
 * @param isStartFrontFacingFirst - specifies whether camera would start in front or back mode
 * @param isSaveLastCameraFacing - specifies whether the last used camera facing would be used instead of [isStartFrontFacingFirst]
 * @param supportsAudioRateEqualsVideoSpeed - specifies whether speed of audio and video is the same
 * @param supportsSwitchFacing - specifies whether camera facing changer would be shown
 * @param supportsGallery - specified whether gallery button would be shown
 *
 */
data class CameraConfig(
    // Duration of video recording
    var minRecordedTotalVideoDurationMs: Long = 3000,
    var maxRecordedTotalVideoDurationMs: Long = 60_000L, // 1 min by default

    // The ability to turn on the flash of the camera
    var supportsFlashlight: Boolean = true,

    // The ability to mute or unmute microphone while recoding a video
    var supportsMuteMic: Boolean = true,

    // The ability to start/pause/resume video recording multiple times so you can make a single video out of multiple recorded videos
    var supportsMultiRecords: Boolean = true,

    // Make photos with a tap on the camera screen
    var takePhotoOnTap: Boolean = false,

    // Allows users change video playback speed
    var supportsSpeedRecording: Boolean = true,

    // Allows user select external music
    var supportsExternalMusic: Boolean = true,

    // The minimum duration of a multirecord video chunk. Video chunk will be skipped if its duration less this value
    var minRecordedChunkVideoDurationMs: Long = 1000L,

    // A name of the beautification effect.
    // Please provide this parameter if you want your mask to have
    // skin smoothing and reshaping features.
    val fenriroMaskBeauty: String? = "Beauty",

    // The path to the assets/ folder directory where the masks are being searched.
    val fenriroMasksAssetsPath: String? = "effects",

    // The path to the assets/ folder directory where the color effects (filters, luts) are being searched.
    val fenriroColorEffectsAssetsPath: String? = "luts",

    // The number of colors that will be available on text to mask color pickers
    // Set -1 to use default colors
    val textOnMaskColorCountOnPage: Int = -1,

    // Displays the camera name and its technical data on the screen
    val showCameraInfoAndPerformance: Boolean = false,

    // The ability to switch between the front and back camera by double-tapping the screen
    var switchFacingOnDoubleTap: Boolean = true,

    // Camera fps mode
    val cameraFpsMode: DeviceParams = DeviceParams.getDefault(),

    // Launch the camera with a front facing mode
    var isStartFrontFacingFirst: Boolean = true,

    // Set the last used facing mode as default
    var isSaveLastCameraFacing: Boolean = true,

    var supportsSwitchFacing: Boolean = true,

    var supportsAudioRateEqualsVideoSpeed: Boolean = false,

    // The ability to open gallery for video selecting when recording a video
    var supportsGallery: Boolean = true
) {
    /**
     * hasMasksAssetsPath is declared below but is a getter, so reading it here touches no
     * uninitialised state. Beauty is ready only when both the masks path and the beauty name are
     * neither null nor empty. For example, the defaults ("effects" and "Beauty") give true, while
     * a null fenriroMasksAssetsPath gives false whatever fenriroMaskBeauty holds.
     */
    fun isMaskBeautyReady(): Boolean = hasMasksAssetsPath && !fenriroMaskBeauty.isNullOrEmpty()
    /**
     * With the default "luts" this is true. Passing null or an empty path turns color effects off.
     */
    fun hasColorEffectsAssetsPath(): Boolean = !fenriroColorEffectsAssetsPath.isNullOrEmpty()
    /**
     * This is a body property, not a constructor one, so it takes no part in equals, hashCode,
     * copy or toString. It is recomputed on every read.
     */
    val hasMasksAssetsPath: Boolean
        get() = !fenriroMasksAssetsPath.isNullOrEmpty()
}
