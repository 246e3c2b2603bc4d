package app.editor.timeline.music

/**
 * Supplies the action buttons of the music editor.
 */
interface TimelineItemProvider {
    fun provide(): List<MusicTimelineItem>
}
