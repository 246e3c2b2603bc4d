package com.fenriro.sdk.core.media2

import android.os.ParcelUuid
import com.fenriro.sdk.core.data.AudioSamplesMixer
import com.fenriro.sdk.core.extensions.max
import com.fenriro.sdk.core.extensions.min
import com.fenriro.sdk.core.media.Rational
import java.nio.ByteBuffer
import java.util.LinkedList
import java.util.UUID
import kotlin.math.roundToInt

/**
 * AudioMixer subscribes to audio stream from the AudioSources list,
 * applies audio volume for Source, mix all audios together
 * and creates output PCM buffer.
 *
 * @param sources Audio Sources for mixing
 * @param bufferProvider Provider of the mixed PCM output buffers
 * @param onNewData Stream of the output buffers
 */
class AudioMixer @JvmOverloads constructor(
    sources: List<Source>,
    private val bufferProvider: MediaBufferQueue = BufferPool(5),
    private val onNewData: (AudioChunk) -> Unit
) {

    companion object {
        /**
         * Duration of a source whose length is unknown
         */
        private val SENTINEL_RANGE = Rational(-1, 1)
    }

    /**
     * Mixer source metadata
     *
     * @param uuid Source ID. Used by AudioMixer as chunks queue ID
     * @param startSec Start position in AudioMixer timeline
     * @param durationSec Duration of the Audio source
     * @param volume Volume level
     */
    data class Source(
        val uuid: ParcelUuid = ParcelUuid(UUID.randomUUID()),
        val startSec: Rational = Rational(),
        val durationSec: Rational = SENTINEL_RANGE,
        val volume: Float
    ) {
        /**
         * Keeps the start at zero and the duration unknown.
         */
        constructor(
            uuid: ParcelUuid,
            volumeLevel: Float
        ) : this(
            uuid = uuid,
            volume = volumeLevel
        )
    }

    /**
     * Converts a byte count to seconds. For example, with sampleRate 44100 and blockSize 4, 176400
     * gives 1 s.
     */
    private fun samplesToRange(samples: Int): Rational {
        return Rational(samples.toLong(), RecordingParams.sampleRate().toLong() * blockSize)
    }

    private fun toSampleCount(value: Rational): Rational {
        return value.times(Rational(RecordingParams.sampleRate().toLong() * blockSize))
    }

    /**
     * Output chunk whose release returns its pool slot to bufferProvider.
     */
    private inner class Chunk(
        override val timestampSec: Rational,
        override val buffer: ByteBuffer,
        private val bufferIndex: Int
    ) : AudioChunk {
        /**
         * The copy keeps the same pool index, so releasing either chunk frees the same buffer.
         */
        override fun createCopy(timestampSec: Rational, buffer: ByteBuffer): AudioChunk {
            return Chunk(timestampSec, buffer, bufferIndex)
        }

        override fun release() {
            bufferProvider.releaseBuffer(bufferIndex)
        }
    }

    private val sources: Map<ParcelUuid, Source> = sources.associateBy { it.uuid }
    private val queues: Map<ParcelUuid, LinkedList<AudioChunk>> =
        sources.associate {
            it.uuid to LinkedList()
        }

    /**
     * A single source at volume 1 needs no mixing, so nextChunk passes its chunks through unmixed.
     */
    private val volumeUnity: Boolean = sources.singleOrNull()?.volume == 1f

    private var position: Rational = Rational()

    private val blockSize =
        RecordingParams.channelCount() * RecordingParams.outputChannels()

    /**
     * Checks if the chunk is an audio silence pause
     */
    private fun isSilent(chunk: AudioChunk): Boolean {
        return chunk.buffer.capacity() == 0
    }

    private var underrun = false

    /**
     * When no source starts at zero, this emits silence up to the earliest start, and onNewData is
     * called during construction.
     */
    init {
        mixPending()
    }

    /**
     * A trailing empty-buffer chunk marks where a source ends, and its timestamp overrides the
     * declared duration.
     */
    private fun resolveSourceStart(source: Source): Rational {
        return queues[source.uuid]?.lastOrNull()?.let { chunk ->
            chunk.takeIf { isSilent(chunk) }?.timestampSec
        } ?: source.durationSec
    }

    private fun nextChunk(): AudioChunk? {
        // With no free output buffer, this flags underrun and waits for a release.
        if (!bufferProvider.hasOutput()) {
            underrun = true
            return null
        }
        underrun = false

        if (queues.values.all { it.isEmpty() } || !hasPendingSources()) {
            return null
        }

        if (volumeUnity) {
            // The timestamp is shifted by the source start into the mixer timeline.
            return with(queues.entries.first()) {
                if (isSilent(value.first())) return null
                val chunk = value.pop()
                chunk.createCopy(
                    timestampSec = chunk.timestampSec + sources.getValue(key).startSec
                ).also { position = it.timestampSec + samplesToRange(it.buffer.limit()) }
            }
        }

        var trackStartSec = Rational(Long.MAX_VALUE)
        var trackEndSec = Rational(Long.MAX_VALUE)

        queues.forEach { (uuid, queue) ->
            val startPos = sources.getValue(uuid).startSec
            // A source due later that has delivered nothing yet bounds the range at its start.
            if (queue.isEmpty() && startPos > position) trackEndSec = min(startPos, trackEndSec)
            val peek = queue.firstOrNull() ?: return@forEach
            if (isSilent(peek)) return@forEach

            val begin = queue.first().timestampSec + startPos + samplesToRange(
                queue.first().buffer.position()
            )
            trackStartSec = min(begin, trackStartSec)

            // Cannot throw, because the peeked head is already known to be non-silent.
            val last = queue.last { !isSilent(it) }
            val end = last.timestampSec + startPos + samplesToRange(last.buffer.limit())
            // The earliest end across sources bounds the range, so output never covers time some
            // source has not delivered yet.
            trackEndSec = min(end, trackEndSec)
        }

        if (trackStartSec.numerator == Long.MAX_VALUE) return null

        // Advance by max 32k bytes
        trackEndSec = min(trackStartSec + samplesToRange(32_000), trackEndSec)

        // Byte counts are aligned down to whole frames. For example, with blockSize 4, 1003
        // becomes 1000.
        val resultInSamples = toSampleCount(trackEndSec - trackStartSec).toInt()

        // Calculate max buffer size and align to blockSize
        val bufLength =
            (resultInSamples - resultInSamples % blockSize)

        // An empty or sub-frame range produces nothing.
        if (bufLength <= 0) return null

        // Dequeue new output buffer
        val bufferIndexAndBuffer = bufferProvider.dequeueBuffer(bufLength)
        val bufferIndex = bufferIndexAndBuffer.index
        val buffer = bufferIndexAndBuffer.data
        buffer.limit(bufLength)

        // Clear data
        buffer.rewind()
        // Zeroed first because the mixing adds onto the buffer's contents.
        AudioSamplesMixer.erase(buffer)

        // Let's mix data to buffer
        queues.forEach { (uuid, queue) ->
            val chunk = queue.firstOrNull() ?: return@forEach

            val startPos = sources.getValue(uuid).startSec
            val begin =
                chunk.timestampSec + startPos + samplesToRange(chunk.buffer.position())

            // A chunk that begins past the output range waits for a later call.
            if (begin <= trackEndSec) {
                val delta = toSampleCount(begin - trackStartSec).toInt()
                // A negative offset, for a chunk that began before trackStartSec, is clamped to
                // the buffer start.
                buffer.position((delta - delta % blockSize).coerceAtLeast(0))

                val iterator = queue.iterator()
                while (iterator.hasNext()) {
                    val buf = iterator.next()

                    if (isSilent(buf)) {
                        continue
                    }

                    // Volume is passed in 1/256 steps. For example, 1.0 gives 256 and 0.5 gives
                    // 128.
                    AudioSamplesMixer.mixSamples(
                        buf.buffer,
                        buffer,
                        (sources.getValue(uuid).volume * 256).roundToInt()
                    )

                    // Fully consumed input is freed. Partly mixed chunks stay queued, and begin
                    // adds their buffer position so mixing resumes there.
                    if (!buf.buffer.hasRemaining()) {
                        buf.release()
                        iterator.remove()
                    }
                }

            }
        }

        buffer.rewind()
        position = trackStartSec + samplesToRange(buffer.limit())

        return Chunk(trackStartSec, buffer, bufferIndex)
    }

    /**
     * Emits silence up to the start of the next source when no source covers the current position
     */
    private fun mixPending(): Boolean {
        // When some source covers the current position, there is no gap to fill with silence.
        val hasPending = sources.any { (_, src) ->
            val length = resolveSourceStart(src)
            position >= src.startSec &&
                    (length == SENTINEL_RANGE || position < src.startSec + length)
        }
        if (hasPending) return false

        var trackStartSec = position
        var trackEndSec = Rational(Long.MAX_VALUE)

        sources.forEach { (_, src) ->
            val sourceStartSec = src.startSec + resolveSourceStart(src)

            // Silence starts after the latest source that has already ended.
            if (sourceStartSec <= position) {
                trackStartSec = max(trackStartSec, sourceStartSec)
            }

            // Silence ends at the next upcoming source start.
            if (src.startSec > position) {
                trackEndSec = min(trackEndSec, src.startSec)
            }
        }

        // No upcoming source means there is nothing to bridge.
        if (trackEndSec.numerator != Long.MAX_VALUE && trackStartSec < trackEndSec) {
            drainRange(trackStartSec, trackEndSec)
            return true
        }

        return false
    }

    private fun drainRange(startSec: Rational, endSec: Rational) {
        underrun = false
        val remaining = toSampleCount(endSec - startSec).toInt()
        var count = remaining - remaining % blockSize
        while (count != 0) {
            if (!bufferProvider.hasOutput()) {
                underrun = true
                break
            }
            // The 32,000-byte cap and frame alignment match nextChunk.
            var batch = count.coerceAtMost(32_000)
            batch -= batch % blockSize
            val out = bufferProvider.dequeueBuffer(batch)
            out.data.rewind()
            AudioSamplesMixer.erase(out.data)

            val duration = samplesToRange(batch)
            count -= batch
            out.data.limit(batch)
            out.data.rewind()

            val chunk = Chunk(position, out.data, out.index)
            position += duration

            onNewData(chunk)
        }
    }

    /**
     * Emits every chunk that can be mixed now.
     */
    private fun drainPending() {
        // Emits until nextChunk returns null, whether from underrun, missing data or an empty
        // range.
        while (true) onNewData(nextChunk() ?: return)
    }

    /**
     * @return true if at least one source is active at the current position
     * and every active source has queued chunks.
     */
    private fun hasPendingSources(): Boolean {
        // Sources with unknown duration stay active forever once started.
        return queues.entries
            .filter { (uuid, _) ->
                val source = sources.getValue(uuid)
                with(source) {
                    startSec <= position &&
                            (durationSec == SENTINEL_RANGE ||
                                    startSec + resolveSourceStart(this) >= position)
                }
            }
            .let { pending -> pending.isNotEmpty() && pending.all { (_, queue) -> queue.isNotEmpty() } }
    }

    /**
     * Filling a gap with silence moves the position onto the next source, so draining runs again.
     */
    fun pump() {
        drainPending()
        if (!mixPending()) return
        drainPending()
    }

    fun enqueue(uuid: ParcelUuid, data: AudioChunk) {
        // An unknown uuid throws NoSuchElementException.
        queues.getValue(uuid).add(data)

        pump()
    }

    fun enqueueBuffer(uuid: ParcelUuid, buffer: ByteBuffer, timestampSec: Rational) {
        enqueue(uuid, SimpleAudioSamples(timestampSec, buffer))
    }

    /**
     * Queued chunks are released, so their buffers return to their owners.
     */
    fun seek(positionSec: Rational) {
        clearQueues()

        position = positionSec
    }

    fun isUnderrun() = underrun
    fun clearQueues() {
        queues.values.forEach { queue ->
            queue.forEach { it.release() }
            queue.clear()
        }
    }
}
