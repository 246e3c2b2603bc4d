package com.fenriro.sdk.veui.data

/**
 * Represents error in VideoEditor
 */
sealed class EditorError : Exception() {
    /**
     * Each case is a singleton object carrying no message or cause.
     */
    internal object StorageError : EditorError()

    internal object SourceError : EditorError()

    internal object ProcessingError : EditorError()

    internal object ExportError : EditorError()
}
