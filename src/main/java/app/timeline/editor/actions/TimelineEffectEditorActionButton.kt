package app.timeline.editor.actions

/**
 * Equality follows the action's equals plus isEnabled.
 */
internal data class TimelineEffectEditorActionButton(
    val action: TimelineEffectEditorAction,
    val isEnabled: Boolean
)
