/*
 * Holds music editor limits, with defaults of 100 ms minimum effect and track lengths, 4 timelines
 * and 10 tracks.
 */
package app.editor.timeline.music

data class MusicEditorConfig(
    val minEffectDurationMs: Long = 100,
    val minTrackDurationMs: Long = 100,
    val timelineCount: Int = 4,
    val maxTrackCount: Int = 10,
    val musicEditorVibrateActionDurationMs: Long = 2
)
