/*
 * Tells a Refreshable to reload whenever the device media store changes. Between onStart and
 * onStop, one ContentObserver watches external and internal images and videos plus external files,
 * and onStop triggers one last refresh.
 */
package com.fenriro.sdk.ve.flow.mediaobserver

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.provider.MediaStore
import com.fenriro.sdk.core.data.Refreshable

class MediaLibraryObserver(
    private val context: Context,
    private val listener: Refreshable
) : FlowCallback {

    override fun onStart() {
        context.contentResolver.apply {
            // The same observer is registered for every URI with descendants included, so a change
            // to any single item under them triggers it.
            registerContentObserver(externalImageUri, true, observer)
            registerContentObserver(internalImageUri, true, observer)
            registerContentObserver(externalVideoUri, true, observer)
            registerContentObserver(internalVideoUri, true, observer)
            registerContentObserver(externalFilesUri, true, observer)
        }
    }

    override fun onStop() {
        // One unregister call removes the observer from all five URIs it was registered for.
        context.contentResolver.unregisterContentObserver(observer)
        listener.refresh()
    }

    /**
     * Handler() binds to the looper of the thread that constructs this class, so it must be
     * created on a thread with a looper, and onChange runs on that thread.
     */
    private val observer: MediaChangeObserver = MediaChangeObserver(Handler())

    inner class MediaChangeObserver(handler: Handler) : ContentObserver(handler) {

        // Returning true makes self-change notifications trigger a refresh as well.
        override fun deliverSelfNotifications(): Boolean {
            return true
        }

        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            listener.refresh()
        }
    }

    companion object {
        private val externalVideoUri: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        private val internalVideoUri: Uri = MediaStore.Video.Media.INTERNAL_CONTENT_URI
        private val externalImageUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        private val internalImageUri: Uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI
        private val externalFilesUri: Uri = MediaStore.Files.getContentUri("external")
    }
}
