/*
 * Subclasses implement onExecute, which execute runs; getSessionDirectory returns the provider's
 * cache directory as the session directory.
 */
package com.fenriro.sdk.core.session

import com.fenriro.sdk.core.data.CacheDirectoryProvider
import java.io.File

abstract class SessionTask<T>(private val sessionParamsProvider: CacheDirectoryProvider) {

    abstract fun onExecute()

    fun execute() = onExecute()

    protected fun getSessionDirectory(): File = sessionParamsProvider.getCacheDirectory()

}
