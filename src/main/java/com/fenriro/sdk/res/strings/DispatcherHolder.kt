/*
 * Hands out the coroutine dispatchers used internally: both getters delegate to the provider held
 * in a volatile field, so every thread sees whichever provider is stored there.
 */
package com.fenriro.sdk.res.strings

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Internal holder of the [CoroutineDispatcher]s used by fenriro
 */
object DispatcherHolder {

    @Volatile
    private var provider: DispatcherProvider = DefaultDispatcherProvider()

    internal fun getIoDispatcher(): CoroutineDispatcher = provider.getIoDispatcher()
    internal fun getDefaultDispatcher(): CoroutineDispatcher = provider.getDefaultDispatcher()

    internal interface DispatcherProvider {
        fun getIoDispatcher(): CoroutineDispatcher
        fun getDefaultDispatcher(): CoroutineDispatcher
    }

    private class DefaultDispatcherProvider : DispatcherProvider {
        private val ioDispatcher = Dispatchers.IO
        /**
         * The default dispatcher here runs on the main thread, and it runs work at once, without
         * re-dispatching, when the caller is already on that thread.
         */
        private val defaultDispatcher = Dispatchers.Main.immediate
        override fun getIoDispatcher() = ioDispatcher
        override fun getDefaultDispatcher() = defaultDispatcher
    }
}
