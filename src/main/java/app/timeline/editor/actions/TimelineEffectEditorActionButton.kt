package app.timeline.editor.actions

/**
 * Equality follows the action's equals plus enabled.
 */
data class TimelineEffectEditorActionButton(
    val action: TimelineEffectEditorAction,
    val enabled: Boolean
)
