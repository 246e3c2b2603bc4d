/*
 * Ends the export screen. With no result it only finishes the activity, and otherwise it hands the
 * success result back to the caller as RESULT_OK before finishing.
 */
package com.fenriro.sdk.ve.flow.export

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.fenriro.sdk.export.ExportResult2
import com.fenriro.sdk.ve.flow.VideoActionHandler

class ExportResultHandler : VideoActionHandler {

    override fun doAction(activity: AppCompatActivity, result: ExportResult2.Success?) {
        if (result == null) {
            activity.finish()
            return
        }

        val data = Intent().apply {
            // The result object rides in the Intent under this extra key.
            putExtra("EXTRA_EXPORTED_SUCCESS", result)
        }

        activity.setResult(Activity.RESULT_OK, data)
        activity.finish()
    }
}
