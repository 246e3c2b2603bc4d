package com.fenriro.sdk.veui.data

/**
 * Used as a configuration of the video editor
 * Contains duration limits, gallery config, editor config and interaction settings.
 *
 * @param minTotalVideoDurationMs The minimum duration of the entire video in milliseconds
 * @param maxTotalVideoDurationMs The maximum duration of the entire video in milliseconds
 * @param maxMediaSources The maximum number of media sources allowed
 * @param trimmerMinSourceVideoDurationMs The minimum duration of a source video in milliseconds
 * @param trimmerActionVibrationDurationMs The duration of the vibration action in milliseconds
 * @param trimmerTimelineOneScreenDurationMs The duration of one screen in the trimmer timeline in milliseconds
 * @param slideShowSourceVideoDurationMs The duration of the slide show source video in milliseconds
 * @param slideShowFromGalleryAnimationEnabled Whether slide show from gallery animation is enabled
 * @param slideShowFromPhotoAnimationEnabled Whether slide show from photo animation is enabled
 * @param editorSupportsTimeEffects Whether time effects are supported in the editor
 * @param editorSupportsVisualEffects Whether visual effects are supported in the editor
 * @param editorSupportsMusicMixer Whether the music mixer is supported in the editor
 * @param editorFenriroColorEffectsAssetsPath The path to the assets for color effects
 * @param gallerySupportsVideo At least one of [gallerySupportsVideo] or [gallerySupportsImage] should be enabled
 * @param gallerySupportsImage At least one of [gallerySupportsVideo] or [gallerySupportsImage] should be enabled
 * @param textOnVideoMaxSymbols The maximum number of symbols allowed for text on video
 * @param supportsInteractionQuestion Whether the editor supports question interaction
 * @param supportsInteractionQuiz Whether the editor supports quiz interaction
 * @param supportsInteractionInterest Whether the editor supports interest interaction
 * @param supportsInteractionPoll Whether the editor supports poll interaction
 * @param stickersApiKey The API key for loading stickers
 * @param supportsTextOnVideo Whether text on video is supported in the editor
 * @param showEditorConfig Whether to show the editor configuration
 * @param supportsTrimRecordedVideo Whether trimming recorded videos is supported
 * @param supportsTransitions Whether transitions are supported in the editor
 *
 * @throws IllegalArgumentException if both `gallerySupportsVideo` and `gallerySupportsImage`
 * are false. At least one must be enabled.
 *
 * Example:
 * ```
 * val config = EditorConfig(
 *     minTotalVideoDurationMs = 5000L,
 *     maxTotalVideoDurationMs = 60000L,
 *     maxMediaSources = 10,
 *     trimmerMinSourceVideoDurationMs = 2000L,
 *     trimmerActionVibrationDurationMs = 500L,
 *     trimmerTimelineOneScreenDurationMs = 10000L,
 *     slideShowSourceVideoDurationMs = 3000L,
 *     slideShowFromGalleryAnimationEnabled = true,
 *     slideShowFromPhotoAnimationEnabled = true,
 *     editorSupportsTimeEffects = true,
 *     editorSupportsVisualEffects = true,
 *     editorSupportsMusicMixer = true,
 *     editorFenriroColorEffectsAssetsPath = "/path/to/assets",
 *     gallerySupportsVideo = true,
 *     gallerySupportsImage = true,
 *     textOnVideoMaxSymbols = 100,
 *     supportsInteractionQuestion = true,
 *     supportsInteractionQuiz = true,
 *     supportsInteractionInterest = true,
 *     supportsInteractionPoll = true,
 *     stickersApiKey = "YOUR_API_KEY",
 *     supportsTextOnVideo = true,
 *     showEditorConfig = false,
 *     supportsTrimRecordedVideo = true,
 *     supportsTransitions = true
 * )
 * ```
 */
data class EditorConfig @JvmOverloads constructor(

    var minTotalVideoDurationMs: Long = 1000L, // ms

    var maxTotalVideoDurationMs: Long = 60000L, // ms

    var maxMediaSources: Int = 50,

    var trimmerMinSourceVideoDurationMs: Long = 300L, // ms

    val trimmerActionVibrationDurationMs: Long = 3L, // ms

    val trimmerTimelineOneScreenDurationMs: Long = 10000, // ms

    var slideShowSourceVideoDurationMs: Long = 3000L, // ms

    var slideShowFromGalleryAnimationEnabled: Boolean = true,

    var slideShowFromPhotoAnimationEnabled: Boolean = true,

    var editorSupportsTimeEffects: Boolean = true,

    var editorSupportsVisualEffects: Boolean = true,

    var editorSupportsMusicMixer: Boolean = true,

    val editorFenriroColorEffectsAssetsPath: String? = "luts",

    /**
     * At least one flag (video or image) should be "true", otherwise exception thrown
     */
    var gallerySupportsVideo: Boolean = true,

    /**
     * At least one flag (video or image) should be "true", otherwise exception thrown
     */
    var gallerySupportsImage: Boolean = true,

    var textOnVideoMaxSymbols: Int = -1,

    val supportsInteractionQuestion: Boolean = false,

    val supportsInteractionQuiz: Boolean = false,

    val supportsInteractionInterest: Boolean = false,

    val supportsInteractionPoll: Boolean = false,

    var stickersApiKey: String = "<-- Paste Giphy key here to load gif images -->",

    var supportsTextOnVideo: Boolean = true,

    val showEditorConfig: Boolean = false,

    var supportsTrimRecordedVideo: Boolean = true,

    var supportsTransitions: Boolean = false
) {
    init {
        require(gallerySupportsVideo || gallerySupportsImage) { "Either \"gallerySupportsVideo\" or \"gallerySupportsImage\" should be enabled in EditorConfig" }
    }

    /**
     * False for both null and an empty string, so callers cannot tell those two cases apart. The
     * default "luts" gives true. The path is a val, so the result stays fixed for the instance's
     * lifetime.
     */
    val hasColorEffectsAssetsPath
        get() = !editorFenriroColorEffectsAssetsPath.isNullOrEmpty()

    /**
     * True when any of the four interaction flags is set. All four default to false and are val,
     * so a default config returns false. The result cannot change after construction; copy() is
     * the only way to get a different answer.
     */
    val hasInteractions
        get() = supportsInteractionQuestion ||
        supportsInteractionQuiz ||
        supportsInteractionInterest ||
        supportsInteractionPoll
}
