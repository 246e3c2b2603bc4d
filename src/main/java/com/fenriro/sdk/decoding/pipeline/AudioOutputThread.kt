/*
 * Plays queued PCM chunks through a streaming AudioTrack on its own thread. Callers submit chunks
 * and control playback, while run takes commands in queue order. For each chunk, run passes the
 * chunk's timestamp and frame count to the Ticker, writes the chunk in blocking mode, then
 * releases it and calls onBufferReleased. While paused, the writer waits on the condition until
 * setPlaying(true) or a flush wakes it. stopPlayback joins the thread and releases the track, so
 * nothing should be called after it.
 */
package com.fenriro.sdk.decoding.pipeline

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import com.fenriro.sdk.core.media2.AudioChunk
import com.fenriro.sdk.core.media2.RecordingParams
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class AudioOutputThread(
    private val sync: Ticker,
    private val onBufferReleased: () -> Unit
) : Thread() {
    private val lock = ReentrantLock()
    private val condition = lock.newCondition()

    /**
     * The capacity is Int.MAX_VALUE, so put does not block the calling thread.
     */
    private val queue = LinkedBlockingQueue<AudioCommand>(Int.MAX_VALUE)

    private val attributes = AudioAttributes.Builder()
        .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
        .setUsage(AudioAttributes.USAGE_MEDIA)
        .build()

    private val format = AudioFormat.Builder()
        .setEncoding(RecordingParams.bytesPerSample())
        .setSampleRate(RecordingParams.sampleRate())
        .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
        .build()

    private val minBufferSize = AudioTrack.getMinBufferSize(
        RecordingParams.sampleRate(),
        AudioFormat.CHANNEL_OUT_STEREO,
        RecordingParams.bytesPerSample(),
    )

    private val track = AudioTrack(
        attributes,
        format,
        minBufferSize,
        AudioTrack.MODE_STREAM,
        AudioManager.AUDIO_SESSION_ID_GENERATE
    )

    /**
     * Converts a chunk's byte count into frames for sync.await; e.g. with 2 and 2, a 4096-byte
     * chunk counts as 1024 frames.
     */
    private val frameBytes = RecordingParams.bytesPerFrame() * RecordingParams.outputChannels()

    @Volatile
    private var flushing = false

    @Volatile
    private var playing = false

    private fun abort() {
        // Set before the signal, so a woken writer sees it and breaks out of its write loop.
        flushing = true
        lock.withLock { condition.signalAll() }
        sync.reset()
    }

    /**
     * Releases queued chunks without playing them and puts Flush and Stop back at the tail, so
     * those still run.
     */
    private fun drainPending() {
        val pending = ArrayList<AudioCommand>()
        queue.drainTo(pending)
        for (command in pending) {
            when (command) {
                is AudioCommand.Samples -> command.holder.release()
                else -> queue.put(command)
            }
        }
    }

    fun flush() {
        // Stale chunks are dropped first so the writer cannot pick one up after the abort; Flush
        // then clears the track once the current chunk ends.
        drainPending()
        abort()
        queue.put(AudioCommand.Flush)
    }

    fun submit(frame: AudioChunk) {
        queue.put(AudioCommand.Samples(frame))
    }

    fun setPlaying(value: Boolean) {
        playing = value
        if (value) {
            // Playing and signalling under the lock means a writer about to wait either sees
            // playing as true or receives this signal.
            lock.withLock {
                track.play()
                condition.signalAll()
            }
        } else {
            track.pause()
        }
    }

    fun setVolume(volume: Float) {
        track.setVolume(volume)
    }

    fun stopPlayback() {
        track.pause()
        flush()
        // Stop is queued behind Flush, and join precedes release, so the thread has stopped
        // writing before the track is freed.
        queue.put(AudioCommand.Stop)
        join()
        track.release()
    }

    override fun run() {
        while (true) {
            when (val command = queue.take()) {
                is AudioCommand.Samples -> {
                    val frame = command.holder
                    // Cleared for each new chunk, so an earlier flush does not skip a chunk
                    // submitted after it.
                    flushing = false
                    sync.await(frame.timestampSec, frame.buffer.remaining() / frameBytes)
                    while (frame.buffer.hasRemaining()) {
                        if (!playing) {
                            // Checked again under the lock: a flush or play signalled before
                            // the wait would not wake it.
                            lock.withLock { if (!playing && !flushing) condition.await() }
                        }
                        if (flushing) break
                        // A write may take less than what remains, so the loop repeats until the
                        // buffer is empty.
                        track.write(frame.buffer, frame.buffer.remaining(), AudioTrack.WRITE_BLOCKING)
                    }
                    // Runs for both fully played and abandoned chunks.
                    frame.release()
                    onBufferReleased()
                }

                is AudioCommand.Flush -> {
                    track.flush()
                }

                is AudioCommand.Stop -> {
                    return
                }
            }
        }
    }

    private sealed class AudioCommand {
        object Stop : AudioCommand()
        object Flush : AudioCommand()
        data class Samples(val holder: AudioChunk) : AudioCommand()
    }
}
