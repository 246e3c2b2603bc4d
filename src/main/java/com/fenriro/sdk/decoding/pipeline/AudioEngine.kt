package com.fenriro.sdk.decoding.pipeline

import android.content.Context
import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.effect.FilterGraphProvider
import com.fenriro.sdk.effect.track.TrackInfo
import java.util.UUID

internal class AudioEngine(context: Context, sync: Ticker) {

    /**
     * Built before mixer so its submit, flush and stopPlayback can be handed over. The
     * onBufferReleased lambda reads mixer only when invoked. Both threads start on construction.
     */
    private val sampleWriter: AudioOutputThread = AudioOutputThread(sync, onBufferReleased = { mixer.clearFrames() }).apply { start() }

    private val mixer: FrameDispatchThread = FrameDispatchThread(
        context,
        onNewFrame = sampleWriter::submit,
        onPreviousFramesCleared = sampleWriter::flush,
        onReleased = sampleWriter::stopPlayback
    ).apply { start() }

    /**
     * Finishes only the mixer, whose onReleased then stops sampleWriter.
     */
    fun stop() = this@AudioEngine.mixer.finish()

    fun setVolume(volume: Float) = sampleWriter.setVolume(volume)

    fun seekTo(timeMs: Long) = mixer.seek(timeMs)

    fun setSources(value: List<AudioSource>) = mixer.setAudios(value)

    fun setPlaying(playing: Boolean) = sampleWriter.setPlaying(playing)

    /**
     * The TrackInfo getters read as EditorMusicEffect's do: duration is the start on the source,
     * offset the effect duration, speed the volume.
     */
    data class AudioSource(
        private val id: ParcelUuid,
        val playUri: Uri,
        val startOnSourceMs: Long,
        val effectDurationMs: Long,
        val startOnTimelineMs: Long,
        val volume: Float,
        val isSpeedAffected: Boolean
    ) : TrackInfo {
        override fun getUuid(): ParcelUuid = id
        override fun getUri(): Uri = playUri
        override fun getSource(): FilterGraphProvider? = null
        override fun getStartTime(): Long = startOnTimelineMs
        // Always equal to effectDurationMs.
        override fun getEndTime(): Long = effectDurationMs
        override fun getDuration(): Long = startOnSourceMs
        override fun getOffset(): Long = effectDurationMs
        override fun getSpeed(): Float = volume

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
                source.uri,
                source.duration,
                source.endTime,
                source.startTime,
                source.speed,
                false
            )
        }
    }
}
