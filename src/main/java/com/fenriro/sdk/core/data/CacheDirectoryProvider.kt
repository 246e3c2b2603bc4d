package com.fenriro.sdk.core.data

import java.io.File

/**
 * Callers must handle a null directory from getCacheDirectory.
 */
interface CacheDirectoryProvider {

    /**
     * Get cache directory for application
     *
     * @return cache directory
     */
    fun getCacheDirectory(): File

    companion object
}
