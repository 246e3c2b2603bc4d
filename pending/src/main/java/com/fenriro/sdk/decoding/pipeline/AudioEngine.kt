package com.fenriro.sdk.decoding.pipeline

import android.content.Context
import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.effect.FilterGraphProvider
import com.fenriro.sdk.effect.track.TrackInfo
import java.util.UUID

internal class AudioEngine(context: Context, sync: Ticker) {

    /**
     * Built before mixer so its write, flush and release can be handed over. The onFlush lambda
     * reads mixer only when invoked. Both threads start on construction.
     */
    private val sampleWriter = AudioOutputThread(sync, onFlush = { mixer.clearFrames() }).apply { start() }

    private val mixer = FrameDispatchThread(
        context,
        writeFrame = sampleWriter::write,
        writeEnd = sampleWriter::flush,
        onTermination = sampleWriter::release
    ).apply { start() }

    /**
     * Finishes only the mixer, whose onTermination then releases sampleWriter.
     */
    fun stop() = this@AudioEngine.mixer.finish()

    fun setVolume(volume: Float) = mixer.setPlaybackRate(volume)

    fun seekTo(timeMs: Long) = mixer.seek(timeMs)

    fun setSources(value: List<AudioSource>) = mixer.setAudios(value)

    fun setMuted(muted: Boolean) = sampleWriter.setMuted(muted)

    data class AudioSource(
        override val uuid: ParcelUuid,
        override val playUri: Uri,
        override val startOnSourceMs: Long,
        override val effectDurationMs: Long,
        override val startOnTimelineMs: Long,
        override val volume: Float,
        val isSpeedAffected: Boolean
    ) : TrackInfo {
        override val source: FilterGraphProvider? = null
        // Always equal to effectDurationMs.
        override val endTime: Long = effectDurationMs

        companion object {
            /**
             * One shared instance per process: fixed random uuid, empty uri, 1 ms long, placed at
             * Int.MAX_VALUE on the timeline.
             */
            private val DEFAULT = AudioSource(
                ParcelUuid(UUID.randomUUID()),
                Uri.EMPTY,
                0,
                1,
                Integer.MAX_VALUE.toLong(),
                1f,
                false
            )

            fun getDefault() = DEFAULT
            /**
             * Uses the source's endTime as the duration and never marks the copy speed-affected.
             */
            fun fromSource(source: TrackInfo) = AudioSource(
                source.uuid,
                source.playUri,
                source.startOnSourceMs,
                source.endTime,
                source.startOnTimelineMs,
                source.volume,
                false
            )
        }
    }
}
