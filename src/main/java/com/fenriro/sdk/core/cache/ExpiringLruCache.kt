/*
 * Pairs an LruCache with a map of expiry deadlines on the elapsed-realtime clock. get drops a
 * value once its deadline passes, and any LruCache removal, eviction included, clears that key's
 * deadline through entryRemoved.
 */
package com.fenriro.sdk.core.cache

import android.os.SystemClock
import android.util.LruCache

/**
 * Simple implementation of expiring LRU cache (basically [LruCache] which evicts elements after some time).
 */
internal class ExpiringLruCache<K, V>(
    private val maxSize: Int,
    private val expirationTimeMs: Long,
) {
    private val expirations: HashMap<K, Long> = HashMap(maxSize)
    private val lruCache = ExpiringLruStore()

    private fun now(): Long {
        return SystemClock.elapsedRealtime()
    }

    private fun getExpiration(key: K): Long {
        return expirations[key] ?: 0L
    }

    private fun removeValue(key: K): V? {
        return lruCache.remove(key)
    }

    private fun removeExpiration(key: K) {
        expirations.remove(key)
    }

    @Synchronized
    fun get(key: K): V? {
        val value = lruCache.get(key)
        // A key with no deadline reads as 0, so its value counts as already expired.
        if (value != null && now() >= getExpiration(key)) {
            removeValue(key)
            return null
        }
        return value
    }

    @Synchronized
    fun put(key: K, value: V): V? {
        val previousValue = lruCache.put(key, value)
        // Set after the put, because replacing a value calls entryRemoved, which clears the old
        // deadline.
        expirations[key] = now() + expirationTimeMs
        return previousValue
    }

    private inner class ExpiringLruStore : LruCache<K, V>(maxSize) {

        override fun entryRemoved(evicted: Boolean, key: K, oldValue: V, newValue: V?) {
            removeExpiration(key)
        }
    }
}
