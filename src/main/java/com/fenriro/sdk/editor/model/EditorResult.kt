/*
 * Models the editor's outcome: either a success carrying the output Uri, or the pending, cancelled
 * or idle state.
 */
package com.fenriro.sdk.editor.model

import android.net.Uri

sealed class EditorResult {
    data class Success(val uri: Uri) : EditorResult()
    object Pending : EditorResult()
    object Cancelled : EditorResult()
    object Idle: EditorResult()
}
