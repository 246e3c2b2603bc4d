/*
 * Connects one JavaScript call to the SDK's video creation screen and back. openVideoEditor keeps
 * the Promise in editorPromise and starts the activity for result. The listener registered in init
 * takes the result for REQUEST_VIDEO_CREATION, clears editorPromise, and then resolves the Promise
 * with toJson's output or rejects it. Since editorPromise also serves as a busy flag, one module
 * instance has at most one editor flow pending.
 */
package com.dordarix.chatterstreams

import android.app.Activity
import android.content.Intent
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.fenriro.sdk.export.ExportResult2
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject

/**
 * The video editor's React Native module. openVideoEditor starts the SDK, opens
 * VideoCreationActivity from the current Activity and settles the Promise with what the activity
 * returns: the exported videos as JSON, or a rejection when the flow closes without them.
 */
class VideoEditorModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * Null while no editor flow is pending. It is set only after the SDK has started and the
     * license has been read.
     */
    private var editorPromise: Promise? = null

    private val activityEventListener = object : BaseActivityEventListener() {
        override fun onActivityResult(
            activity: Activity?,
            requestCode: Int,
            resultCode: Int,
            data: Intent?
        ) {
            // Results with other request codes go to other listeners of the same React context and
            // are ignored here.
            if (requestCode != REQUEST_VIDEO_CREATION) return
            val promise = editorPromise ?: return
            // Cleared before settling, so a repeated result finds no Promise and returns; a
            // Promise is settled only once.
            editorPromise = null

            val exported = data?.getParcelableExtra<ExportResult2.Success>(EXTRA_EXPORTED_SUCCESS)
            // A RESULT_OK without the exported extra is rejected the same way as a cancel.
            if (resultCode == Activity.RESULT_OK && exported != null) {
                promise.resolve(exported.toJson().toString())
            } else {
                promise.reject(E_NO_RESULT, "The video editor closed without an exported video")
            }
        }
    }

    init {
        reactContext.addActivityEventListener(activityEventListener)
    }

    override fun getName(): String = NAME

    /**
     * Called from JavaScript on the native modules thread, so reading the license may block it.
     */
    @ReactMethod
    fun openVideoEditor(promise: Promise) {
        val activity = currentActivity
        if (activity == null) {
            promise.reject(E_NO_ACTIVITY, "There is no Activity to open the video editor from")
            return
        }
        // A second call is rejected instead of replacing the stored Promise, which would leave the
        // first caller's Promise unsettled.
        if (editorPromise != null) {
            promise.reject(E_BUSY, "The video editor is already open")
            return
        }
        val koin = VideoEditorSdk.start(activity)
        runBlocking { VideoEditorSdk.readLicense(koin) }

        // Stored only after every early rejection, so a rejected call never holds the busy slot.
        editorPromise = promise
        activity.startActivityForResult(
            VideoCreationActivity.newIntent(activity, null, null, null),
            REQUEST_VIDEO_CREATION
        )
    }

    /**
     * Two exported videos give {"videos":[{...},{...}],"preview":"...","meta":"..."}, with each
     * Uri written as its string form.
     */
    private fun ExportResult2.Success.toJson(): JSONObject {
        val videos = JSONArray()
        videoList.forEach { video ->
            videos.put(
                JSONObject()
                    .put("uri", video.sourceUri.toString())
                    .put("width", video.width)
                    .put("height", video.height)
                    .put("durationMs", video.durationMs)
            )
        }
        return JSONObject()
            .put("videos", videos)
            .put("preview", preview.toString())
            .put("meta", metaUri.toString())
    }

    companion object {
        const val NAME = "VideoEditorModule"
        const val REQUEST_VIDEO_CREATION = 7001
        const val EXTRA_EXPORTED_SUCCESS = "EXTRA_EXPORTED_SUCCESS"
        const val E_NO_ACTIVITY = "E_NO_ACTIVITY"
        const val E_BUSY = "E_BUSY"
        const val E_NO_RESULT = "E_NO_RESULT"
    }
}
