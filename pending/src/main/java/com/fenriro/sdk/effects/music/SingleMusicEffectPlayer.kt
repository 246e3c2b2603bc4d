package com.fenriro.sdk.effects.music

import android.content.Context
import android.util.Log
import com.fenriro.sdk.effect.track.TrackInfo
import m.d.a.c.a4.z0
import m.d.a.c.d4.w_2
import m.d.a.c.i3
import m.d.a.c.k2
import m.d.a.c.v2
import m.d.a.c.w3.h_2
import m.d.a.c.y1

class SingleMusicEffectPlayer(context: Context, musicEffect: TrackInfo) : PlaybackController {

    /**
     * Both flags gate setRepeatMode, which acts only when started and not ended.
     */
    private var videoStarted = false
    private var effectEnded = false

    private var effect = musicEffect

    init {
        effect.uuid
    }

    private val exoPlayer = y1.c(context).a()

    private val extractorFactory by lazy(LazyThreadSafetyMode.NONE) {
        z0.b(
            w_2.a(context),
            h_2().apply { a(true) }
        )
    }

    /**
     * This must run after the properties above, since initializers execute in declaration order.
     */
    init {
        applyEffect(effect)
    }

    private fun applyEffect(musicEffect: TrackInfo) {

        val mediaSource = extractorFactory.a(k2.a(musicEffect.uri))

        exoPlayer.apply {
            stop()
            a(mediaSource)
            c()
            b(2)
            a(i3.c)
            a(clamp(musicEffect.speed))
            a(musicEffect.duration)
            b(false)
        }

        // Reset so a newly applied effect can play again.
        effectEnded = false

    }

    private fun log(msg: String) {
        Log.d("SingleMusicEffectPlayer", msg)
    }

    /**
     * Keeps speed within 0..1, so 1.5 becomes 1 and -0.2 becomes 0.
     */
    private fun clamp(f: Float) = when {
        f > 1 -> 1f
        f < 0 -> 0f
        else -> f
    }

    override fun restart() {
        log("restart")
        exoPlayer.b(false)
        effectEnded = false
        exoPlayer.a(effect.duration)
    }

    fun setSpeed(value: Float) {
        exoPlayer.a(v2(value))
    }

    override fun setRepeatMode(position: Int) {
        //act only while the video is playing and the effect has not ended
        if (videoStarted && !effectEnded) {
            //current position is at the music playback range, it's not playing - start playing music
            if (!exoPlayer.isPlaying && position >= effect.startTime) {
                exoPlayer.b(true)
            }
            // It's playing, but current position is outside of the range - stop playing
            if (exoPlayer.isPlaying && position >= effect.startTime + effect.endTime) {
                exoPlayer.b(false)
                effectEnded = true
            }
        }
    }

    override fun seek(duration: Long) {
        log("seekTo $duration")

        // Bounds are inclusive, and endTime is added to startTime, so it acts as a length.
        val seekRange = (effect.startTime..effect.startTime + effect.endTime)

        //we are inside the music effect time range
        if (duration in seekRange) {
            // With startTime 1000, endTime 4000, offset 2000 and position 3000: delta 2000, ratio
            // 1000, seek to duration + 1000.
            val delta = duration - effect.startTime

            //duration within the player's timeline
            val ratio = (delta.toDouble() / effect.endTime.toDouble()) * effect.offset

            exoPlayer.a(effect.duration + ratio.toLong())
        }
        //pause the playback
        exoPlayer.b(false)

    }

    override fun pause() {
        log("stop")
        // Clearing this stops setRepeatMode from resuming playback until setPosition runs.
        videoStarted = false
        exoPlayer.b(false)
    }

    override fun setPosition(position: Long) {
        log("videoHasStarted at $position")

        videoStarted = true

        val seekRange = (effect.startTime..effect.startTime + effect.endTime)

        // Before the range the effect stays armed, so setRepeatMode can start it later.
        if (position < seekRange.first) {
            effectEnded = false
        } else if (position in seekRange) {
            effectEnded = false

            val delta = position - effect.startTime

            //duration within the player's timeline
            val ratio = (delta.toDouble() / effect.endTime.toDouble()) * effect.offset

            exoPlayer.a(effect.duration + ratio.toLong())
            exoPlayer.b(true)
        } else if (position > seekRange.last) {
            // Past the range it is marked ended, so setRepeatMode will not start it.
            effectEnded = true
        }
    }

    override fun release() {
        log("release()")
        exoPlayer.release()
    }
}
