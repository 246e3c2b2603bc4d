/*
 * Wraps a callback in an Android FileObserver, so callers get each event and path without writing
 * a subclass. The constructor it uses depends on the device's API level.
 */
package com.fenriro.sdk.core.data

import android.os.Build
import android.os.FileObserver
import java.io.File

object FileObserverFactory {
    @Suppress("DEPRECATION")
    fun createObserver(
        file: File,
        eventMask: Int,
        callback: (event: Int, path: String?) -> Unit
    ): FileObserver {
        // API 29 and above use the File constructor. Older releases only offer the path-string
        // constructor, which is deprecated; the deprecation suppression covers that call.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            object: FileObserver(file, eventMask) {
                override fun onEvent(event: Int, path: String?) {
                    callback(event, path)
                }
            }
        } else {
            object: FileObserver(file.absolutePath, eventMask) {
                override fun onEvent(event: Int, path: String?) {
                    callback(event, path)
                }
            }
        }
    }
}
