package app.editor.timeline.pixelate.actions

import app.timeline.editor.actions.TimelineEffectEditorAction

/**
 * Supplies the action buttons of a timeline effect editor.
 */
interface EditorActionsProvider {
    fun provide(): List<TimelineEffectEditorAction>
}
