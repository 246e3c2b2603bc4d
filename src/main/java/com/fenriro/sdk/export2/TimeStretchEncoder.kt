/*
 * Provides an audio encoder thread whose sample processor changes the speed of video audio tracks
 * for speed effects. On construction, each speed effect is spread over the track windows it spans
 * and grouped by track uuid, and every window gets its own "atempo" AudioFormatter. format() then
 * takes one chunk at a time for a track and finds the window it falls in. It splits the chunk at
 * the window borders and filters only the part inside the window. Timestamps of later chunks shift
 * by the track's running difference between input and output duration. create() starts an
 * AudioEncoderThread that shares this one processor.
 */
package com.fenriro.sdk.export2

import android.content.Context
import android.os.ParcelUuid
import com.fenriro.sdk.core.encoding.AudioMediaEncoder
import com.fenriro.sdk.core.encoding.EncodingHandle
import com.fenriro.sdk.core.encoding.EncoderFactory
import com.fenriro.sdk.core.media2.AudioChunk
import com.fenriro.sdk.core.media2.RecordingParams
import com.fenriro.sdk.core.media.Rational
import com.fenriro.sdk.effect.track.TrackInfo
import com.fenriro.sdk.effects.timeline.SpeedEffect
import com.fenriro.sdk.ve.media.AudioFormatter
import com.fenriro.sdk.ve.media.AudioSamplesProcessor
import java.util.Stack

class TimeStretchEncoder(
    private val context: Context,
    private val audioEffects: List<TrackInfo>,
    private val videoAudios: List<TrackInfo>,
    private val speedEffects: Stack<SpeedEffect>
) : EncoderFactory {

    /**
     * One window of one speed effect on one track, with times in seconds taken from milliseconds
     * over 1000.
     */
    private data class FormatterData(
        val uuid: ParcelUuid,
        val startSec: Rational,
        val endSec: Rational,
        val formatter: AudioFormatter,
        val speed: Rational
    )

    private val speedProcessor = object : AudioSamplesProcessor.AudioFormatter2 {
        /**
         * For speed effects sorted by startTotal, there is one entry per window from startWindow
         * to endWindow inclusive, and windows with no matching videoAudios index are dropped. For
         * example, startWindow 1 and endWindow 3 give three entries: track 1 from startTime to
         * Integer.MAX_VALUE ms, track 2 from 0 to MAX, and track 3 from 0 to endTime. Within each
         * uuid the entries keep that sorted order.
         */
        private val formatterMap = speedEffects
            .sortedBy { it.startTotal }
            .flatMap { speedEffect ->
                List(speedEffect.endWindow - speedEffect.startWindow + 1) { i ->
                    val trackIndex = speedEffect.startWindow + i
                    val startTimeMs = if (i == 0) speedEffect.startTime else 0
                    val endTimeMs = if (i == speedEffect.endWindow - speedEffect.startWindow) {
                        speedEffect.endTime
                    } else {
                        Integer.MAX_VALUE
                    }
                    val audioFormatter = AudioFormatter(
                        filterName = "atempo",
                        filterParams = speedEffect.speed.toString()
                    )
                    if (trackIndex in videoAudios.indices) {
                        FormatterData(
                            uuid = videoAudios[trackIndex].uuid,
                            startSec = Rational(startTimeMs.toLong(), 1000L),
                            endSec = Rational(endTimeMs.toLong(), 1000L),
                            formatter = audioFormatter,
                            speed = Rational.fromFloat(speedEffect.speed)
                        )
                    } else {
                        null
                    }
                }.filterNotNull()
            }.groupBy { it.uuid }

        /**
         * Holds the seconds to subtract from each later chunk timestamp of a track. Only
         * videoAudios tracks have an entry, so chunks of other tracks pass through format
         * unchanged.
         */
        private val durationMap: MutableMap<ParcelUuid, Rational> = videoAudios.associate { track ->
            track.uuid to Rational()
        }.toMutableMap()

        // Converts a byte count into its duration in seconds
        private fun Int.durationToBytes(): Rational {
            // The denominator is bytes per second. If sampleRate × channelCount × outputChannels
            // is 176400, then 88200 bytes give 1/2 second.
            return Rational(
                this.toLong(),
                RecordingParams.sampleRate().toLong() * RecordingParams.channelCount() * RecordingParams.outputChannels()
            )
        }

        private fun findFormatter(uuid: ParcelUuid, start: Rational, duration: Rational): FormatterData? {
            // A match is a chunk that lies inside the window or overlaps part of it.
            return formatterMap[uuid]?.firstOrNull {
                (start >= it.startSec && start + duration <= it.endSec) ||
                    (start < it.endSec && start + duration > it.startSec)
            }
        }

        private fun accumulateDuration(
            uuid: ParcelUuid,
            data: AudioChunk?,
            affected: List<AudioChunk>
        ) {
            // Only the bytes between position and limit count, so callers set those to the part
            // inside the window before calling. A null chunk counts as zero input.
            val inputDuration = data?.let { it.buffer.remaining().durationToBytes() } ?: Rational()
            val outputDuration = affected.fold(Rational()) { acc, item ->
                acc + item.buffer.remaining().durationToBytes()
            }
            val accumulated = durationMap.getValue(uuid)
            // At speed 2, one second of input gives about half a second of output, so later chunks
            // of the track move half a second earlier.
            durationMap[uuid] = accumulated + inputDuration - outputDuration
        }

        override fun format(uuid: ParcelUuid, data: AudioChunk): List<AudioChunk> {
            val isProcessable = formatterMap.isNotEmpty() && durationMap.containsKey(uuid)
            if (!isProcessable) return listOf(data)

            val duration = data.buffer.remaining().durationToBytes()
            val accumulated = durationMap.getValue(uuid)
            val s = findFormatter(uuid, data.timestampSec, duration)
            if (s == null) {
                // A chunk outside every window is not filtered; it only moves earlier by the
                // track's accumulated shift.
                return listOf(data.createCopy(data.timestampSec - accumulated))
            }
            var affected = listOf<AudioChunk>()

            // tail
            if (data.buffer.capacity() == 0) {
                // The chunk with zero capacity makes filter run with null, and whatever it returns
                // goes out ahead of a shifted copy of the empty chunk.
                val formatted = s.formatter.filter(null)
                // Rewind moves each output buffer back to position 0, so that the duration is
                // measured and the data read over the whole buffer.
                affected = formatted.onEach { it.buffer.rewind() }
                accumulateDuration(uuid, data, affected)
                return affected + data.createCopy(data.timestampSec - accumulated)
            }

            // start is out of the frame
            if (data.timestampSec < s.startSec) {
                // Example: a chunk at 1.0 s with a window starting at 1.25 s gives 0.25 s, which
                // is 44100 bytes at 176400 bytes per second.
                val prefixTime = (s.startSec - data.timestampSec)
                val bytesInSecond = RecordingParams.sampleRate().toLong() * RecordingParams.channelCount() * RecordingParams.outputChannels()
                var prefixBytes = (prefixTime * Rational(bytesInSecond)).toInt()
                val align = RecordingParams.channelCount() * RecordingParams.outputChannels()
                // Rounding down to whole frames of channelCount × outputChannels bytes keeps the
                // split from falling inside a sample.
                prefixBytes -= prefixBytes % align
                data.buffer.position(prefixBytes)
                affected = s.formatter.filter(data)
                affected.forEach { it.buffer.rewind() }
                accumulateDuration(uuid, data, affected)
                data.buffer.position(0)
                // After filtering, the chunk is cut down to the prefix before the window and
                // returned behind the filtered output.
                data.buffer.limit(prefixBytes)
                return affected + data
            }

            // fully inside the frame
            if (data.timestampSec + duration < s.endSec) {
                affected = s.formatter.filter(data)
                affected.forEach { it.buffer.rewind() }
                // The whole chunk has been replaced by the filtered output, so the original is
                // released.
                data.release()
                accumulateDuration(uuid, data, affected)
                return affected
            }

            // end is outside, start is inside
            val suffixTime = (data.timestampSec + duration - s.endSec)
            val bytesInSecond = RecordingParams.sampleRate().toLong() * RecordingParams.channelCount() * RecordingParams.outputChannels()
            var borderOfStartNextAudioBytes = (suffixTime * Rational(bytesInSecond)).toInt()
            val align = RecordingParams.channelCount() * RecordingParams.outputChannels()
            borderOfStartNextAudioBytes -= borderOfStartNextAudioBytes % align
            val originalBorderOfEnd = data.buffer.limit()
            val newBottomOfEnd = data.buffer.limit() - borderOfStartNextAudioBytes
            data.buffer.limit(newBottomOfEnd)

            // process the start
            affected = s.formatter.filter(data) + s.formatter.filter(null)
            affected.forEach { it.buffer.rewind() }
            accumulateDuration(uuid, data, affected)

            // save the end
            data.buffer.limit(originalBorderOfEnd)
            data.buffer.position(newBottomOfEnd)
            // The remainder begins where the last output chunk ends, or at the chunk's own
            // timestamp when nothing came out.
            val endTimestamp = if (affected.isNotEmpty()) {
                affected.last().let {
                    it.timestampSec + it.buffer.remaining().durationToBytes()
                }
            } else {
                data.timestampSec
            }
            return affected + data.createCopy(endTimestamp)
        }

        override fun release() {
            // Each window has its own formatter, so each one is cleared.
            formatterMap.values.flatten().forEach { it.formatter.clear() }
        }
    }

    override fun create(encoder: AudioMediaEncoder, listener: EncodingHandle.Listener): EncodingHandle {
        // Every call starts a new thread. Effect tracks come before video tracks, and all threads
        // share the same speedProcessor together with its duration state.
        val thread = AudioEncoderThread(
            context, audioEffects + videoAudios, encoder, listener, speedProcessor
        )
        thread.start()
        return thread
    }
}
