/*
 * Fans analytics markers out to registered reporters: report launches a coroutine on the IO
 * dispatcher, and that coroutine hands the event to each reporter in the order they were added.
 */
package com.fenriro.sdk.core.analytics

import com.fenriro.sdk.core.AppDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object AppAnalytics {
    interface AnalyticsReporter {
        fun onEvent(event: Marker)
    }

    @Volatile
    private var reporters: Array<AnalyticsReporter> = emptyArray()

    private val sharedReporter = object : AnalyticsReporter {
        override fun onEvent(event: Marker) {
            for (reporter in reporters) {
                reporter.onEvent(event)
            }
        }
    }

    private val scope = CoroutineScope(AppDispatchers.getIoDispatcher())
    private val mutex = Mutex()

    fun report(event: Marker) {
        scope.launch {
            sharedReporter.onEvent(event)
        }
    }

    suspend fun add(reporter: AnalyticsReporter) {
        mutex.withLock {
            require(reporter !== sharedReporter) { "Cannot add reporter into itself." }

            // Builds a new array and swaps the volatile reference, so loops already running keep
            // their old snapshot; the mutex stops concurrent adds from losing entries.
            reporters += reporter
        }
    }
}
