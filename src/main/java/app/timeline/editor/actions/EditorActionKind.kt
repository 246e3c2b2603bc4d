package app.timeline.editor.actions

/**
 * Undo and Redo, plus the effect states of app.editor.timeline.state.EffectStatus.
 */
abstract class EditorActionKind {
    object Undo : EditorActionKind()
    object Redo : EditorActionKind()
}
