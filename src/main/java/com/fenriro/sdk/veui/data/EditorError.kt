/*
 * Defines a closed set of editor failures as singleton Exception subclasses, so callers can match
 * them exhaustively with when and pass them wherever an Exception is expected.
 */
package com.fenriro.sdk.veui.data

/**
 * Represents error in VideoEditor
 */
sealed class EditorError : Exception() {
    internal object StorageError : EditorError()

    internal object SourceError : EditorError()

    internal object ProcessingError : EditorError()

    internal object ExportError : EditorError()

    /**
     * Failures of loading stickers and other downloadable items.
     */
    internal object NoConnection : EditorError()

    /**
     * Like the others, it carries no message or cause, and its single shared instance lets
     * identity checks tell the cases apart.
     */
    internal object Offline : EditorError()

    internal object ConnectionFailure : EditorError()

    internal object NetworkError : EditorError()

    internal object HttpError : EditorError()

    internal object InvalidItem : EditorError()

    internal object NotFound : EditorError()

    internal object IoFailure : EditorError()

    internal object EmptyResult : EditorError()

    internal object LoadMoreFailed : EditorError()
}
