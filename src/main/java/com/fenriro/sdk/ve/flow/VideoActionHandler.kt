package com.fenriro.sdk.ve.flow

import androidx.appcompat.app.AppCompatActivity
import com.fenriro.sdk.export.ExportResult2

/**
 * Handler provides [doAction] with action specific handling to the exported video
 */
interface VideoActionHandler {
    /**
     * selected defaults to null, so callers may act without an export result.
     */
    fun doAction(activity: AppCompatActivity, selected: ExportResult2.Success? = null)
}
