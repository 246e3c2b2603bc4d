/*
 * Supplies session.txt inside the session directory as the cache location, creating the directory
 * and the file on demand. It throws DataException when the directory is missing but a session file
 * already sits in the storage directory.
 */
package com.fenriro.sdk.config

import com.fenriro.sdk.core.data.CacheDirectoryProvider
import com.fenriro.sdk.core.data.DataException
import com.fenriro.sdk.core.data.DraftFiles
import java.io.File

class SessionFileProvider(private val storageProviderFactory: DraftFiles) : CacheDirectoryProvider {

    /**
     * Recomputed on each access through a fresh createStorage(null) call.
     */
    private val storageDirectory: File
        get() = storageProviderFactory.createStorage(null).sessionDirectory

    override fun getCacheDirectory(): File {
            if (!storageDirectory.exists()) {
                // A session file found while the session folder is missing is an error
                val isSessionFileExists = storageProviderFactory
                    .createStorage(null)
                    .storageDirectory
                    .listFiles()
                    ?.any { file -> !file.isDirectory && "session.txt".contains(file.name) } == true

                if (isSessionFileExists) {
                    throw DataException("Cannot initialize session. Folder is not created.")
                }

                storageDirectory.mkdirs()
            }

            // Existing content is kept, and only a missing file is created empty.
            return File(storageDirectory, "session.txt").apply {
                if (!exists()) createNewFile()
            }
        }
}
