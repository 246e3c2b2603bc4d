/*
 * Deletes the current draft once an export finishes.
 */
package com.fenriro.sdk.ve.flow.draft

import com.fenriro.sdk.core.data.DraftRepository
import com.fenriro.sdk.core.data.deleteCurrent
import com.fenriro.sdk.export.ExportEventListener

internal class DraftReleaseListener(
    private val draftManager: DraftRepository
) : ExportEventListener {
    override fun onFinished() {
        draftManager.deleteCurrent()
    }
}
