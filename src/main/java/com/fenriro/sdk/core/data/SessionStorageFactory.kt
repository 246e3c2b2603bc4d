/*
 * Creates a new SessionDirectories on each call, rooted at rootDir or, when that is null, at the
 * app's internal files directory.
 */
package com.fenriro.sdk.core.data

import android.content.Context
import java.io.File

class SessionStorageFactory(
    private val context: Context,
    private val uriHelper: UriConverter,
) : DraftFiles {
    override fun createStorage(rootDir: File?): FileStorage {
        return SessionDirectories(uriHelper, rootDir ?: context.filesDir)
    }
}
