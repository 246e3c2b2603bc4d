/*
 * Paces audio and video against each other. seekTo publishes the audio position and await
 * publishes the video position, both under one lock. Each call blocks on the shared condition
 * while its own side runs too far ahead of the other. reset wakes any waiter, and changes to
 * currentState are passed on to the listener.
 */
package com.fenriro.sdk.decoding.pipeline

import com.fenriro.sdk.core.media2.RecordingParams
import com.fenriro.sdk.core.media.Rational
import com.fenriro.sdk.effect.index.ItemIndex
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.player.PlayerState
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.jvm.Volatile

internal class PlaybackSync(private val listener: SyncTarget.Listener) : SyncTarget,
    PlaybackTimer, Ticker {

    private val lock = ReentrantLock()
    private val condition: Condition = lock.newCondition()
    var videoRanges: List<VideoRecordRange> = listOf()
        set(value) {
            field = value
            // Keeps timeMapper in step, so later validateWindow calls in seekTo use these ranges.
            timeMapper.setDurations(value)
        }
    @Volatile
    var currentState: PlayerState = PlayerState.IDLE
        set(value) {
            // Repeated values are dropped, so the listener hears each change only once.
            if (field == value) return
            field = value
            listener.onStateChanged(value)
        }

    override fun setState(state: PlayerState) {
        currentState = state
    }

    @Volatile
    private var audioTimeMs: Long = UNDEFINED_TIMESTAMP
    @Volatile
    private var videoTimeMs: Long = UNDEFINED_TIMESTAMP
    private val timeMapper = ItemIndex()

    var delayMs = 0
    var offsetMs = 0

    override fun elapsedSince(timestampUs: Long): Long {
        // Returns the later of timestampUs and the uptime clock reading.
        return timestampUs.coerceAtLeast(UptimeClock.instance.now())
    }

    override fun start() {
        listener.onReady()
    }

    override fun seekTo(value: Int, seekMs: Long) {
        // offsetMs holds the range index, not a time; stop reports it along with delayMs.
        offsetMs = value
        val range = videoRanges.getOrNull(offsetMs)
        // Time past the end of range value, never negative. An index outside videoRanges subtracts
        // 0. For example, seekMs 5000 with playFromMs 3000 gives 2000.
        delayMs = (seekMs - (range?.playFromMs ?: 0L)).coerceAtLeast(0).toInt()
        lock.lock()
        try {
            audioTimeMs = timeMapper.validateWindow(offsetMs, delayMs).toLong()
            condition.signalAll()
            // While playing, hold the audio side back until video has caught up, unless woken by reset()
            if (currentState == PlayerState.PLAYING && audioTimeMs - videoTimeMs > MAX_DELAY_MS) {
                while (!wakeRequested && currentState == PlayerState.PLAYING && audioTimeMs - videoTimeMs > AV_TOLERANCE_MS) {
                    condition.await()
                }
            }
        } finally {
            lock.unlock()
        }
    }

    @Volatile
    private var wakeRequested: Boolean = false

    @Throws(InterruptedException::class)
    override fun await(timestampSec: Rational, frame: Int) {
        // Cleared first, so a reset made before this call does not skip the wait.
        wakeRequested = false
        lock.lock()
        try {
            val ptsMs = timestampSec * DelayConfig.getInterval()
            // Adds frame samples converted to ms; at a sampleRate of 48000, frame 480 adds 10 ms.
            videoTimeMs = (ptsMs.toLong()) + frame * TimeUnit.SECONDS.toMillis(1) / RecordingParams.sampleRate()
            condition.signalAll()
            // Hold the video side back until audio has caught up, unless woken by reset()
            if (!wakeRequested && ptsMs.toLong() - audioTimeMs > MAX_DELAY_MS) {
                while (!wakeRequested && ptsMs.toLong() - audioTimeMs > AV_TOLERANCE_MS) {
                    condition.await()
                }
            }
        } finally {
            lock.unlock()
        }
    }

    override fun stop() {
        listener.onTimingChanged(offsetMs, delayMs)
    }

    override fun reset() {
        wakeRequested = true
        lock.lock()
        try {
            condition.signalAll()
        } finally {
            lock.unlock()
        }
    }

    companion object {
        private const val UNDEFINED_TIMESTAMP = -2147483648L
        private const val MAX_DELAY_MS = 70L
        private const val AV_TOLERANCE_MS = 16L
    }
}
