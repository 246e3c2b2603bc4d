package com.fenriro.sdk.core.data

import java.io.File

/**
 * Makes the [FileStorage] layout under a root directory.
 */
interface DraftFiles {
    fun createStorage(rootDir: File?): FileStorage
}
