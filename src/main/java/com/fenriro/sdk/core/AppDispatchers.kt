/*
 * Gives coroutine code one place to get its main, default and IO dispatchers, each read through a
 * provider that starts as a built-in implementation backed by the standard kotlinx Dispatchers.
 */
package com.fenriro.sdk.core

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

object AppDispatchers {

    /**
     * Volatile so that a read of the provider on any thread sees the latest reference written to
     * this field.
     */
    @Volatile
    private var provider: DispatcherProvider = DefaultDispatcherProvider()

    fun getMainDispatcher() = provider.getMainDispatcher()
    fun getDefaultDispatcher() = provider.getDefaultDispatcher()
    fun getIoDispatcher() = provider.getIoDispatcher()

    private class DefaultDispatcherProvider : DispatcherProvider {
        private val mainDispatcher: MainCoroutineDispatcher =
            Dispatchers.Main

        private val defaultDispatcher = Dispatchers.Default

        private val ioDispatcher = Dispatchers.IO

        init {
            // The unconfined dispatcher is read here but its value is not kept.
            Dispatchers.Unconfined
        }

        override fun getMainDispatcher() =
            mainDispatcher

        override fun getDefaultDispatcher() =
            defaultDispatcher

        override fun getIoDispatcher(): CoroutineDispatcher =
            ioDispatcher
    }

    /**
     * Any implementation must return a dispatcher for each of the three roles.
     */
    interface DispatcherProvider {
        fun getMainDispatcher(): CoroutineDispatcher
        fun getDefaultDispatcher(): CoroutineDispatcher
        fun getIoDispatcher(): CoroutineDispatcher
    }
}
