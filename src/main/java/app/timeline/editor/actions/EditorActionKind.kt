package app.timeline.editor.actions

/**
 * Closed set of two kinds, so a `when` over them is exhaustive.
 */
internal sealed class EditorActionKind {
    object Undo : EditorActionKind()
    object Redo : EditorActionKind()
}
