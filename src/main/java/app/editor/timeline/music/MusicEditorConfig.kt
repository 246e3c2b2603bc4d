package app.editor.timeline.music

/**
 * Durations are in milliseconds; counts are plain item numbers.
 */
data class MusicEditorConfig(
    val minAudioDurationMs: Long = 100,
    val minVoiceRecordingMs: Long = 100,
    val musicTimelineCount: Int = 4,
    val maxTracks: Int = 10,
    val musicEditorVibrateActionDurationMs: Long = 2
)
