/*
 * Decodes several audio tracks in parallel, trims each decoded chunk to its track's window, passes
 * it through an AudioFormatter2 and mixes the result into onNewData. Sources report frames through
 * chunkListener into processChunk, which queues formatted frames on pendingChunks. flush starts
 * the decoder threads and drains that queue into the mixer on the calling thread. When every
 * worker has ended and the queue is empty, flush pumps the mixer, flushes the sources and releases
 * the formatter. pause stops delivery and finishes the sources.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.os.ParcelUuid
import com.fenriro.sdk.core.extensions.toInt
import com.fenriro.sdk.core.media.Rational
import com.fenriro.sdk.core.media2.AudioMixer
import com.fenriro.sdk.core.media2.RecordingParams
import com.fenriro.sdk.core.media2.SimpleAudioSamples
import com.fenriro.sdk.core.media2.AudioChunk
import com.fenriro.sdk.effect.track.TrackInfo
import com.fenriro.sdk.decode.AudioFrameParams
import com.fenriro.sdk.decode.AudioFrameSource
import com.fenriro.sdk.effect.index.FrameTimeUtils
import java.nio.ByteBuffer
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

class AudioSamplesProcessor(
    context: Context,
    audios: List<TrackInfo>,
    private val onNewData: (chunk: AudioChunk) -> Unit,
    private val audioFormatter: AudioFormatter2
) {

    /**
     * Turns one chunk of a track into the chunks handed on; each result is tagged with the track
     * uuid and queued, and release is called at the end of flush.
     */
    interface AudioFormatter2 {

        fun format(trackUuid: ParcelUuid, data: AudioChunk): List<AudioChunk>

        fun release()

        companion object PassThroughFormatterHolder {
            private val PASS_THROUGH: AudioFormatter2 = object : AudioFormatter2 {
                override fun format(uuid: ParcelUuid, data: AudioChunk): List<AudioChunk> =
                    listOf(data)

                override fun release() = Unit
            }
        }
    }

    @Volatile
    private var cancelled: Boolean = false

    /**
     * One mixer source per track, with millisecond fields turned into seconds (startTime 1500
     * gives 3/2); mixed output goes through processSamples, which drops it after pause.
     */
    private val mixer = AudioMixer(
        sources = audios.map {
            AudioMixer.Source(
                uuid = it.uuid,
                startSec = Rational(it.startTime, 1000),
                durationSec = Rational(it.endTime, 1000),
                volume = it.speed
            )
        },
        onNewData = this::processSamples
    )

    private val pendingChunks: BlockingQueue<AudioFrameParams> =
        LinkedBlockingQueue<AudioFrameParams>(Int.MAX_VALUE)

    private val format = AudioDecoder.Format(
        RecordingParams.bytesPerSample(),
        RecordingParams.outputChannels(),
        RecordingParams.sampleRate()
    )

    private val chunkListener: (AudioFrameParams) -> Unit = { frame -> processChunk(frame) }

    /**
     * Per-track windows in seconds built from duration and duration + offset, e.g. 2000 and 500
     * give 2 and 5/2; processChunk replaces an entry with a copy whenever it trims a head or tail.
     */
    private val trackStates = audios.associate {
        it.uuid to SingleAudioParams(
            Rational(it.duration, 1_000),
            Rational(it.duration + it.offset, 1_000),
            Rational(it.duration, 1_000),
            Rational(it.duration + it.offset, 1_000),
        )
    }.toMutableMap()

    private val bytesPerSample = FrameTimeUtils.mapSampleFormat(format.format)

    /**
     * For 44100 Hz, 2 channels and 2 bytes per sample this is 176400; chunk byte counts are
     * divided by its numerator to get seconds.
     */
    private val bytesPerSecond =
        Rational(format.sampleRate.toLong() * format.channelCount * bytesPerSample)

    private val players: Map<ParcelUuid, AudioFrameSource>

    /**
     * One list per decoder thread; flush's workers remove each source as it finishes, so the lists
     * are empty once flush returns.
     */
    private val playerGroups: List<MutableList<AudioFrameSource>>

    init {
        val sources = audios.sortedBy { it.startTime }
            .map {
                AudioFrameSource(
                    context,
                    uuid = it.uuid,
                    sourceUri = it.uri,
                    outputFormat = format,
                    decodersProvider = AudioDecoderFactory.DEFAULT,
                    onFrameAvailable = chunkListener
                ).apply { seek(Rational(it.duration, 1_000)) }
            }
        players = sources.associateBy { it.uuid }

        val coreTCount = Runtime.getRuntime().availableProcessors()
        // Cores minus two, at least 2, at most one per source, then at least 1 so zero sources
        // still give one thread; 8 cores and 3 sources give 3.
        val decoderTCount = (coreTCount - 2).coerceAtLeast(2).coerceAtMost(sources.size).coerceAtLeast(1)

        // Thread t takes sources t, t + N, t + 2N and so on, and the first rest threads get one
        // extra: 5 sources on 2 threads give indices 0, 2, 4 and 1, 3.
        val segmentSize = sources.size / decoderTCount
        val rest = sources.size % decoderTCount

        // Sources are spread over the decoder threads in turn
        playerGroups = List(decoderTCount) { threadIdx ->
            List(segmentSize + (rest >= threadIdx + 1).toInt()) { i ->
                sources[i * decoderTCount + threadIdx]
            }.toMutableList()
        }
    }

    /**
     * Runs after a track's source finished: an empty buffer spanning the adjusted window goes
     * through the formatter, and its output is queued like decoded frames.
     */
    private fun decodeTrack(trackUuid: ParcelUuid) {
        val state = trackStates.getValue(trackUuid)
        val duration = state.adjustedEndSec - state.adjustedStartSec
        SimpleAudioSamples(
            duration,
            ByteBuffer.allocate(0)
        ).let { chunk ->
            audioFormatter.format(trackUuid, chunk)
                .map { AudioFrameParams(trackUuid, it) }
                .onEach { pendingChunks.put(it) }
        }
    }

    private fun processSamples(chunk: AudioChunk) {
        if (!cancelled) {
            onNewData(chunk)
        } else {
            chunk.release()
        }
    }

    private fun processChunk(chunk: AudioFrameParams) {
        val timestamp = chunk.data.timestampSec
        val state = trackStates.getValue(chunk.uuid)
        val sourceStart = state.startSec
        val trackStart = state.adjustedStartSec
        val sourceEnd = state.endSec

        val buffer0 = chunk.data.buffer
        // Chunk length in seconds, e.g. 17640 bytes at 176400 bytes per second is 1/10.
        val chunkDuration = Rational(buffer0.limit().toLong(), bytesPerSecond.numerator)
        val adjustedChunk = when {
            // NB: Cut out useless chunks
            timestamp < sourceStart -> {
                // NB: crop head/beginning of buffer here and adjust the track start
                val requiredDuration = sourceStart - timestamp
                val requiredBytes = requiredDuration
                    .times(bytesPerSecond)
                    .toInt()
                val blockAlign = bytesPerSample * format.channelCount
                // Rounds the skip down to whole sample frames so the buffer stays aligned, e.g.
                // 1001 bytes with 4-byte frames gives 1000.
                val bufferPos = requiredBytes - requiredBytes % blockAlign
                // The chunk is dropped when nothing of it is left after cropping
                if (bufferPos < buffer0.limit()) {
                    val shift = Rational(bufferPos.toLong(), bytesPerSecond.numerator)
                    // The start moves back by the part of the gap shorter than one frame, which
                    // the rounding left in the buffer.
                    val adjusted = trackStart - requiredDuration + shift
                    trackStates[chunk.uuid] = state.copy(adjustedStartSec = adjusted)
                    buffer0.position(bufferPos)
                    val adjustedBufferPosition = Rational()
                    val adjustedBuffer = buffer0.slice()
                    chunk.data.createCopy(adjustedBufferPosition, adjustedBuffer)
                } else {
                    null
                }
            }

            // NB: Throw out excess end of stream data (after end of track)
            timestamp + chunkDuration >= sourceEnd -> {
                // Calls finish on this track's source once a chunk reaches the end of its window.
                players.getValue(chunk.uuid).finish()

                val requiredDuration = timestamp + chunkDuration - sourceEnd
                val requiredBytes = requiredDuration
                    .times(bytesPerSecond)
                    .toInt()
                val blockAlign = bytesPerSample * format.channelCount
                // Excess bytes past sourceEnd, rounded down to whole frames; the limit is cut by
                // that much, so 4000 bytes with 1000 excess keep 3000.
                val bufferLimit = requiredBytes - requiredBytes % blockAlign
                // The chunk is dropped when nothing of it is left after cropping
                if (bufferLimit < buffer0.limit()) {
                    buffer0.limit(buffer0.limit() - bufferLimit)
                    val adjusted =
                        timestamp + Rational(buffer0.limit().toLong(), bytesPerSecond.numerator)
                    trackStates[chunk.uuid] = state.copy(adjustedEndSec = adjusted)
                    chunk.data.createCopy(timestamp - trackStart, buffer0)
                } else {
                    null
                }
            }

            else -> {
                chunk.data.createCopy(timestamp - trackStart, buffer0)
            }
        }
        if (adjustedChunk != null) {
            val frames = audioFormatter.format(chunk.uuid, adjustedChunk)
                .map { AudioFrameParams(chunk.uuid, it) }
            frames.forEach { pendingChunks.put(it) }
        } else {
            chunk.data.release()
        }
    }

    /**
     * Blocks until decoding is done. Each worker loops calling play2 on its group and removes a
     * source only on FINISHED, so sources returning FAILED or PAUSED are played again. The calling
     * thread polls without waiting and enqueues each frame on the mixer.
     */
    fun flush() {
        val workers = playerGroups.map { players ->
            thread {
                while (players.isNotEmpty()) {
                    players.removeAll {
                        val finished = it.play2() == PlaybackController.PlayState.FINISHED
                        if (finished) {
                            decodeTrack(it.uuid)
                        }
                        finished
                    }
                }
            }
        }

        while (true) {
            // Chunks preparation
            val chunk = pendingChunks.poll()
            if (chunk != null) {
                mixer.enqueue(chunk.uuid, chunk.data)
                continue
            }
            // Checking the workers before the queue means frames put by a worker before it ended
            // are still drained.
            if (workers.all { !it.isAlive } && pendingChunks.isEmpty()) {
                if (!cancelled) {
                    mixer.pump()
                }
                players.values.forEach { it.flush() }
                audioFormatter.release()
                break
            }
        }
    }

    /**
     * Sets cancelled before finishing the sources, so mixer output from then on is released rather
     * than delivered.
     */
    fun pause() {
        cancelled = true
        players.values.forEach { it.finish() }
    }

    private companion object Utils
}
