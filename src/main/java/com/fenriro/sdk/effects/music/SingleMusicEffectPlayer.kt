/*
 * Plays one music track on its own ExoPlayer in step with a video timeline. The track's range
 * starts at startTime and lasts endTime, and a position inside it maps linearly onto the music
 * from duration, spread over offset. setPosition arms playback, setRepeatMode starts and stops it
 * as positions arrive, and pause disarms it until setPosition runs again.
 */
package com.fenriro.sdk.effects.music

import android.content.Context
import android.util.Log
import com.fenriro.sdk.effect.track.TrackInfo
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSource

class SingleMusicEffectPlayer(context: Context, musicEffect: TrackInfo) : PlaybackController {

    private var videoStarted = false
    /**
     * Set once the video passes the range end, so setRepeatMode will not start the music again
     * until restart, applyEffect or setPosition clears it.
     */
    private var effectEnded = false

    private var effect = musicEffect

    init {
        effect.uuid
    }

    private val exoPlayer = ExoPlayer.Builder(context).build()

    private val extractorFactory by lazy(LazyThreadSafetyMode.NONE) {
        ProgressiveMediaSource.Factory(
            DefaultDataSource.Factory(context),
            DefaultExtractorsFactory().apply { setConstantBitrateSeekingEnabled(true) }
        )
    }

    /**
     * Must follow the exoPlayer declaration, since initializers run top to bottom and applyEffect
     * uses the player.
     */
    init {
        applyEffect(effect)
    }

    private fun applyEffect(musicEffect: TrackInfo) {

        val mediaSource = extractorFactory.createMediaSource(MediaItem.fromUri(musicEffect.uri))

        exoPlayer.apply {
            stop()
            setMediaSource(mediaSource)
            prepare()
            repeatMode = Player.REPEAT_MODE_ALL
            // Seeks snap to the sync point at or before the target, so they may land slightly
            // early.
            setSeekParameters(SeekParameters.PREVIOUS_SYNC)
            // The speed field is used as volume, kept within 0..1, so 1.5 becomes 1 and -0.2
            // becomes 0.
            volume = clamp(musicEffect.speed)
            seekTo(musicEffect.duration)
            playWhenReady = false
        }

        effectEnded = false

    }

    private fun log(msg: String) {
        Log.d("SingleMusicEffectPlayer", msg)
    }

    private fun clamp(f: Float) = when {
        f > 1 -> 1f
        f < 0 -> 0f
        else -> f
    }

    override fun restart() {
        log("restart")
        exoPlayer.playWhenReady = false
        effectEnded = false
        // videoStarted is left as it is, so a started video keeps driving setRepeatMode after the
        // rewind.
        exoPlayer.seekTo(effect.duration)
    }

    fun setSpeed(value: Float) {
        exoPlayer.playbackParameters = PlaybackParameters(value)
    }

    override fun setRepeatMode(position: Int) {
        //act only while the video is playing and the effect has not ended
        if (videoStarted && !effectEnded) {
            //current position is at the music playback range, it's not playing - start playing music
            if (!exoPlayer.isPlaying && position >= effect.startTime) {
                exoPlayer.playWhenReady = true
            }
            // It's playing, but current position is outside of the range - stop playing
            if (exoPlayer.isPlaying && position >= effect.startTime + effect.endTime) {
                exoPlayer.playWhenReady = false
                effectEnded = true
            }
        }
    }

    override fun seek(duration: Long) {
        log("seekTo $duration")

        // The range includes both ends, so startTime 1000 and endTime 2000 give 1000..3000.
        val seekRange = (effect.startTime..effect.startTime + effect.endTime)

        //we are inside the music effect time range
        if (duration in seekRange) {
            val delta = duration - effect.startTime

            //duration within the player's timeline
            val ratio = (delta.toDouble() / effect.endTime.toDouble()) * effect.offset

            // Example: startTime 1000, endTime 2000, offset 4000 and duration 500 with a seek to
            // 2000 give delta 1000 and ratio 2000, so the music moves to 2500.
            exoPlayer.seekTo(effect.duration + ratio.toLong())
        }
        //pause the playback
        exoPlayer.playWhenReady = false

    }

    override fun pause() {
        log("stop")
        // Clearing this makes setRepeatMode ignore positions until setPosition sets it again.
        videoStarted = false
        exoPlayer.playWhenReady = false
    }

    override fun setPosition(position: Long) {
        log("videoHasStarted at $position")

        videoStarted = true

        val seekRange = (effect.startTime..effect.startTime + effect.endTime)

        // Before the range nothing plays yet, and setRepeatMode starts the music once the position
        // reaches startTime.
        if (position < seekRange.first) {
            effectEnded = false
        } else if (position in seekRange) {
            effectEnded = false

            val delta = position - effect.startTime

            //duration within the player's timeline
            val ratio = (delta.toDouble() / effect.endTime.toDouble()) * effect.offset

            exoPlayer.seekTo(effect.duration + ratio.toLong())
            exoPlayer.playWhenReady = true
        } else if (position > seekRange.last) {
            // Past the range the music stays paused and setRepeatMode ignores later positions.
            effectEnded = true
        }
    }

    override fun release() {
        log("release()")
        exoPlayer.release()
    }
}
