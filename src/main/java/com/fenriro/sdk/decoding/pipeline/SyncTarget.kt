/*
 * Callbacks PlaybackSync raises on start, on stop and on each state change; onTimingChanged
 * defaults to doing nothing.
 */
package com.fenriro.sdk.decoding.pipeline

import com.fenriro.sdk.player.PlayerState

internal interface SyncTarget {
    interface Listener {
        fun onReady()
        fun onTimingChanged(offsetMs: Int, delayMs: Int) = Unit
        fun onStateChanged(state: PlayerState)
    }
}
