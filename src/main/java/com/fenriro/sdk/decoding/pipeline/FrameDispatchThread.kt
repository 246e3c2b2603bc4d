/*
 * Runs one dispatch thread that feeds decoded audio from several tracks into an AudioMixer.
 * Callers post PlayerCommand messages through seek, setAudios, clearFrames and finish; seek,
 * setAudios and finish first drop queued messages that the new one supersedes. Decoding runs on a
 * two-thread executor, where ChunkWorker loops call play2() on their share of the AudioFrameSource
 * decoders. Each decoded frame comes back to the queue as OnFrameReceived. trackStates, decoders
 * and the mixer are changed only by the private handlers that run() calls. Those handlers stop the
 * workers before they change decoders and resubmit the workers after seeking.
 */
package com.fenriro.sdk.decoding.pipeline

import android.content.Context
import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.extensions.toInt
import com.fenriro.sdk.core.media.Rational
import com.fenriro.sdk.core.media2.AudioChunk
import com.fenriro.sdk.core.media2.AudioMixer
import com.fenriro.sdk.core.media2.BufferPool
import com.fenriro.sdk.core.media2.SimpleAudioSamples
import com.fenriro.sdk.decode.AudioFrameParams
import com.fenriro.sdk.decode.AudioFrameSource
import com.fenriro.sdk.effect.index.FrameTimeUtils
import com.fenriro.sdk.ve.media.AudioDecoder
import com.fenriro.sdk.ve.media.AudioDecoderFactory
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import kotlin.reflect.KClass

/**
 * onNewFrame is handed to each new AudioMixer. onPreviousFramesCleared is called whenever queued
 * audio is discarded on a seek or a track change, and onReleased is called once, during shutdown.
 */
internal class FrameDispatchThread(
    private val context: Context,
    onNewFrame: (AudioChunk) -> Unit,
    onPreviousFramesCleared: () -> Unit,
    onReleased: () -> Unit,
) : Thread() {

    /**
     * With capacity Int.MAX_VALUE the queue is effectively unbounded, so put() from decoder
     * callbacks and from callers does not block in practice.
     */
    private val messageQueue = LinkedBlockingQueue<PlayerCommand>(Int.MAX_VALUE)
    private val newFrameCallback = onNewFrame
    private val previousFramesClearedCallback = onPreviousFramesCleared
    private val releasedCallback = onReleased
    private val framePool = BufferPool(5)
    private val format = AudioDecoder.Format.default
    private val bytesPerSample = FrameTimeUtils.mapSampleFormat(format.format)
    /**
     * Despite its name, this holds bytes per second (rate × channels × bytes per sample), e.g.
     * 48000 × 2 × 2 = 192000. A byte count divided by its numerator gives seconds, and seconds
     * multiplied by it give bytes.
     */
    private val bufferDuration = Rational(format.sampleRate.toLong() * format.channelCount * bytesPerSample)
    private var mixer : AudioMixer? = null
    /**
     * Keyed by track uuid so that updateAudios can reuse a track's decoder across setAudios calls.
     */
    private var decoders = mapOf<ParcelUuid, AudioFrameSource>()

    private val executor = Executors.newFixedThreadPool(2)
    private var chunks = listOf<ChunkWorker>()
    /**
     * Handles from the last submit, which stopChunkWorkers waits on.
     */
    private var futures = listOf<Future<*>>()

    /**
     * Decodes a fixed share of the decoders by calling play2() on each in turn until stopped. The
     * same instance is stopped, resumed and resubmitted on every seek.
     */
    private inner class ChunkWorker(private val chunk: List<AudioFrameSource>): Runnable {
        // Volatile because stop() and resume() run on the dispatch thread while run() reads the
        // flag on an executor thread.
        @Volatile
        private var stopRequested = false

        fun stop() {
            stopRequested = true
        }

        // Clears the flag so that a later executor.submit of this same worker runs again.
        // stopChunkWorkers calls it only after the worker has exited.
        fun resume() {
            stopRequested = false
        }

        override fun run() {
            if (chunk.isEmpty()) {
                return
            }

            var currentDecoderIndex = 0
            while (!stopRequested) {
                // The flag is checked only between calls, so stopping waits for the current
                // play2() to return.
                chunk[currentDecoderIndex].play2()
                currentDecoderIndex += 1
                currentDecoderIndex %= chunk.size
            }
        }
    }

    /**
     * Orders tracks by startTime, so the decoder list, and with it the split over workers, follows
     * timeline start.
     */
    private class StartTimeComparator: Comparator<AudioEngine.AudioSource> {
        override fun compare(first: AudioEngine.AudioSource, second: AudioEngine.AudioSource): Int {
            return compareValues(first.startTime, second.startTime)
        }
    }

    /**
     * Per-track timing keyed by uuid and rebuilt in updateAudios. seekTo rewrites playStartSec,
     * and onDecodedFrame may move sourceStartSec forward.
     */
    private val trackStates = mutableMapOf<ParcelUuid, SingleAudioParams>()

    private fun createDecoder(audio: AudioEngine.AudioSource): AudioFrameSource {
        return AudioFrameSource(
            context,
            audio.uuid,
            audio.uri,
            format,
            AudioDecoderFactory.DEFAULT
        ) {
            // Runs on whatever thread delivers the decoded frame; posting to the queue moves frame
            // handling onto this dispatch thread.
            messageQueue.put(PlayerCommand.OnFrameReceived(it))
        }
    }

    /**
     * Rebases a frame's source timestamp by sourceStartSec and trims bytes before playStartSec or
     * past sourceEndSec. Cuts are always on whole frames of bytesPerSample × channelCount bytes.
     * getValue throws if the frame's uuid has no entry in trackStates.
     */
    private fun onDecodedFrame(frame: AudioFrameParams) {
        val outputPts = frame.data.timestampSec
        val state = trackStates.getValue(frame.uuid)

        val sourceStartSec = state.sourceStartSec
        val playStartSec = state.playStartSec
        val sourceEndSec = state.sourceEndSec

        val frameBuffer = frame.data.buffer
        // Length of this frame in seconds, e.g. 4096 bytes at 192000 bytes/s is 4096/192000 ≈ 21.3
        // ms.
        val bufferDurationSec = Rational(frameBuffer.limit().toLong(), bufferDuration.numerator)
        // The frame starts before the seek target, so its leading bytes are cut off. E.g. pts 1.0
        // s and playStartSec 1.01 s: diff 0.01 s is 1920 bytes, already a multiple of 4, so 2176
        // of 4096 bytes remain.
        val chunkToEnqueue = if (outputPts < playStartSec) {
            val diff = playStartSec - outputPts
            val extraSamplesInBytes = (diff * bufferDuration).toInt()
            // Rounds down to a whole multi-channel sample so the channels stay aligned, e.g. 1922
            // bytes with 4-byte frames becomes 1920.
            val correctedBufferSize = extraSamplesInBytes - (extraSamplesInBytes % (bytesPerSample * format.channelCount))

            // The whole frame lies before the target, so its buffer is released and nothing is
            // enqueued.
            if (correctedBufferSize >= frameBuffer.limit()) {
                frame.data.release()
                return
            }

            // playStartSec - diff equals outputPts, so correctedPtsInPlayer is the frame start
            // plus the cut duration, at or just below playStartSec.
            val correctedPtsInSource = playStartSec - diff
            val correctedPtsInPlayer = correctedPtsInSource + Rational(correctedBufferSize.toLong(), bufferDuration.numerator)

            // If the kept data begins before sourceStartSec, the track's sourceStartSec moves to
            // that point and this chunk is stamped Rational(). Later frames of the track are then
            // rebased against the new start.
            val correctedOutputPts = if (sourceStartSec > correctedPtsInPlayer) {
                trackStates[frame.uuid] = state.copy(
                    sourceStartSec = correctedPtsInPlayer
                )
                Rational()
            } else {
                correctedPtsInPlayer - sourceStartSec
            }

            // Skipping the cut bytes and slicing yields a buffer that holds only the kept samples.
            frameBuffer.position(correctedBufferSize)
            frame.data.createCopy(correctedOutputPts, frameBuffer.slice())
        } else if (outputPts + bufferDurationSec >= sourceEndSec) {
            val diff = outputPts + bufferDurationSec - sourceEndSec
            val extraSamplesInBytes = (diff * bufferDuration).toInt()
            val correctedBufferSize = extraSamplesInBytes - (extraSamplesInBytes % (bytesPerSample * format.channelCount))

            if (correctedBufferSize >= frameBuffer.limit()) {
                frame.data.release()
                return
            }

            frameBuffer.limit(frameBuffer.limit() - correctedBufferSize)

            val lastFullSample = frame.data.createCopy(outputPts - sourceStartSec, frameBuffer)
            mixer?.enqueue(frame.uuid, lastFullSample)
            // An empty chunk is enqueued at the timestamp just past the kept data, after the last
            // samples. Both chunks are enqueued here, which is why this branch returns early.
            val paddingPtsPlayer = lastFullSample.timestampSec + Rational(frameBuffer.limit().toLong(), bufferDuration.numerator)
            mixer?.enqueue(frame.uuid, SimpleAudioSamples(paddingPtsPlayer, ByteBuffer.allocate(0)))

            return
        } else {
            // The frame lies wholly inside the window, so only its timestamp is rebased.
            val sourceOutputPts = outputPts - sourceStartSec
            frame.data.createCopy(sourceOutputPts, frameBuffer)
        }

        mixer?.enqueue(frame.uuid, chunkToEnqueue)
    }

    /**
     * Drains the queue and releases the buffers of dropped frame messages. Every other message is
     * put back in its original order. Called from callers' threads and from the dispatch thread.
     */
    private fun dropMessagesOf(vararg types: KClass<out PlayerCommand>) {
        val tmpQueue = mutableListOf<PlayerCommand>()
        messageQueue.drainTo(tmpQueue)

        tmpQueue.forEach { msg ->
            val drop = msg::class in types
            if (drop && msg is PlayerCommand.OnFrameReceived) {
                msg.frame.data.release() // avoid buffer leaks
            }

            if (!drop) {
                messageQueue.put(msg)
            }
        }
    }

    private fun updateAudios(audios: List<AudioEngine.AudioSource>) {
        // The default source goes only to the mixer and trackStates. Decoders are built from
        // audios alone, so it never gets a decoder.
        val actualAudios = audios.plus(AudioEngine.AudioSource.getDefault())

        // Workers must stop before decoders are disposed or regrouped, so that no play2() runs on
        // a decoder being flushed.
        stopChunkWorkers()
        mixer?.clearQueues()
        previousFramesClearedCallback()

        // Millisecond times become exact seconds, e.g. startTime 1500 gives Rational(1500, 1000).
        val mixerSources = actualAudios.map { source ->
            AudioMixer.Source(
                source.uuid,
                Rational(source.startTime, 1_000),
                Rational(source.endTime, 1_000),
                source.speed
            )
        }

        mixer = AudioMixer(mixerSources, framePool, newFrameCallback)

        val params = actualAudios.map { source ->
            val recordedDuration = Rational(source.duration, 1_000)
            val timelineDuration = Rational(source.duration + source.offset, 1_000)
            source.uuid to SingleAudioParams(
                recordedDuration,
                recordedDuration,
                timelineDuration,
                Rational(source.startTime, 1_000),
                Rational(source.startTime+source.endTime, 1_000),
                source.isSpeedAffected
            )
        }
        // Replacing all entries drops the states of removed tracks.
        trackStates.clear()
        trackStates.putAll(params)

        val audiosIds = audios.map { it.uuid }.toSet()

        // Decoders of tracks no longer listed are finished and then flushed; the workers were
        // already stopped above.
        decoders.filter { currentDecoder ->
            currentDecoder.key !in audiosIds
        }.run {
            values
        }.forEach { decoderToDispose ->
            decoderToDispose.finish()
            decoderToDispose.flush()
        }

        // Existing decoders are reused by uuid and missing ones are created, all in start-time
        // order.
        val decodersToReuse = audios.sortedWith(StartTimeComparator()).map {
            decoders[it.uuid] ?: createDecoder(it)
        }

        decoders = decodersToReuse.map { it.uuid to it }.toMap()

        val maxParallelDecoders = 2
        // There are at most two workers, matching the executor's two threads; with no tracks there
        // are no workers.
        val parallelDecoders = maxParallelDecoders.coerceAtMost(decodersToReuse.size)

        // Decoders are spread round-robin over the parallel workers
        chunks = if (parallelDecoders > 0) {
            val minChunkSize = decodersToReuse.size / parallelDecoders
            val extraDecodersCount = decodersToReuse.size % parallelDecoders
            // Worker chunkIndex takes decoders chunkIndex, chunkIndex + parallelDecoders, and so
            // on. E.g. 5 decoders give minChunkSize 2 with one extra, so worker 0 gets 0, 2, 4 and
            // worker 1 gets 1, 3.
            ArrayList<ChunkWorker>(parallelDecoders).apply {
                repeat(parallelDecoders) { chunkIndex ->
                    val chunkSize = minChunkSize + (extraDecodersCount >= chunkIndex + 1).toInt()
                    add(
                        ChunkWorker(
                            ArrayList<AudioFrameSource>(chunkSize).apply {
                                repeat(chunkSize) { i ->
                                    add(decodersToReuse[parallelDecoders * i + chunkIndex])
                                }
                            }
                        )
                    )
                }
            }
        } else {
            emptyList()
        }

        // Seeking to Rational() sets each track's playStartSec, submits the new workers and pumps
        // the mixer.
        seekTo(Rational())
    }

    /**
     * Blocks until every worker has left its loop: get() waits on each future from the last submit
     * and rethrows a worker's failure. The flags are cleared afterwards so the same workers can be
     * resubmitted.
     */
    private fun stopChunkWorkers() {
        chunks.forEach {
            it.stop()
        }

        futures.forEach {
            it.get()
        }

        chunks.forEach {
            it.resume()
        }
    }

    /**
     * Finishes the decoders, stops the workers and shuts the executor down before signalling
     * release. Flushing comes last, once no worker can still be inside play2().
     */
    private fun release2() {
        decoders.values.forEach {
            it.finish()
        }

        stopChunkWorkers()
        executor.shutdown()
        mixer?.clearQueues()
        releasedCallback()

        decoders.values.forEach {
            it.flush()
        }
    }

    /**
     * Maps a timeline position to a source position for each track and restarts decoding from
     * there. Pending frames and Flush messages are dropped because they belong to the old
     * position.
     */
    private fun seekTo(positionSec: Rational) {
        stopChunkWorkers()
        previousFramesClearedCallback()
        dropMessagesOf(PlayerCommand.OnFrameReceived::class, PlayerCommand.Flush::class)

        mixer?.seek(positionSec)

        decoders.values.forEach { decoder ->
            val state = trackStates.getValue(decoder.uuid)
            // E.g. timelineStartSec 2 s and sourceStartSec 5 s: a seek to 3.5 s gives source
            // position 6.5 s, and any seek before 2 s gives 5 s.
            val sourcePosition = when {
                positionSec < state.timelineStartSec -> {
                    state.sourceStartSec
                }

                positionSec > state.timelineEndSec -> {
                    // Past the track's end the decoder is set at the source's end, so it has
                    // nothing left to play there.
                    state.sourceEndSec
                }

                else -> {
                    val sourceOffsetFromStart = positionSec - state.timelineStartSec
                    sourceOffsetFromStart + state.sourceStartSec
                }
            }

            // playStartSec is the cut-off that onDecodedFrame uses to trim frames decoded from
            // before this position.
            trackStates[decoder.uuid] = state.copy(
                playStartSec = sourcePosition
            )

            decoder.seek(sourcePosition)
        }

        // Workers are resubmitted only after every decoder has been seeked.
        futures = chunks.map {
            executor.submit(it)
        }

        mixer?.pump()
    }

    /**
     * run() handles Flush by pumping the mixer, and only when the mixer reports an underrun.
     */
    fun clearFrames() {
        messageQueue.put(PlayerCommand.Flush)
    }

    fun setPlaybackRate(playbackRate: Float) {

    }

    /**
     * Only the latest seek is kept: earlier pending SeekTo messages and already decoded frames are
     * discarded before the new one is queued.
     */
    fun seek(positionMs: Long) {
        dropMessagesOf(PlayerCommand.OnFrameReceived::class, PlayerCommand.SeekTo::class)
        messageQueue.put(PlayerCommand.SeekTo(positionMs))
    }

    /**
     * Pending SeekTo messages are kept and are handled before the new Prepare.
     */
    fun setAudios(audios: List<AudioEngine.AudioSource>) {
        dropMessagesOf(
            PlayerCommand.OnFrameReceived::class,
            PlayerCommand.Prepare::class,
            PlayerCommand.Flush::class)

        messageQueue.put(PlayerCommand.Prepare(audios))
    }

    /**
     * Drops all pending work so that Stop is not held up behind frames, seeks or track changes.
     */
    fun finish() {
        dropMessagesOf(
            PlayerCommand.OnFrameReceived::class,
            PlayerCommand.Prepare::class,
            PlayerCommand.SeekTo::class,
            PlayerCommand.Flush::class)

        messageQueue.put(PlayerCommand.Stop)
    }

    /**
     * Handles one command at a time. Stop is matched in the second when, where release2() runs and
     * return ends the thread, so commands queued after Stop are never handled.
     */
    override fun run() {
        while (true) {
            val command = messageQueue.take()
            when (command) {
                is PlayerCommand.OnFrameReceived -> {
                    onDecodedFrame(command.frame)
                }

                is PlayerCommand.SeekTo -> {
                    seekTo(Rational(command.positionMs, 1_000))
                }

                is PlayerCommand.Prepare -> {
                    updateAudios(command.audios)
                }

                is PlayerCommand.Flush -> {
                    mixer
                        .takeIf { it?.isUnderrun() == true }
                        ?.pump()
                }

                else -> {}
            }

            when (command) {
                is PlayerCommand.Stop -> {
                    release2()
                    return
                }

                else -> {}
            }
        }
    }
}
