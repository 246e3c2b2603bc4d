/*
 * Keeps one PlaybackController per music track and forwards each playback command to every one of
 * them in list order. Players are built as SingleMusicEffectPlayer at the stored speed, and
 * release both frees and drops them.
 */
package com.fenriro.sdk.effects.music

import android.content.Context
import com.fenriro.sdk.effect.track.TrackInfo

class MusicEffectsManager(private val context: Context) {
    private var speed: Float = 1f
    private val players: MutableList<PlaybackController> = mutableListOf()

    private fun createPlayer(effect: TrackInfo): PlaybackController {
        return SingleMusicEffectPlayer(context, effect).apply {
            setSpeed(speed)
        }
    }

    fun release() {
        players.forEach {
            it.release()
        }
        players.clear()
    }

    /**
     * Forwards the video position to setRepeatMode, where each player starts or stops its music
     * around its own range.
     */
    fun updatePosition(position: Int) {
        players.forEach {
            it.setRepeatMode(position)
        }
    }

    fun seekTo(position: Long) {
        players.forEach {
            it.seek(position)
        }
    }

    /**
     * Releasing first means a repeated call replaces the current players rather than adding to
     * them.
     */
    fun setEffects(effects: List<TrackInfo>) {
        release()
        effects.forEach { effect ->
            players.add(createPlayer(effect))
        }
    }

    fun restart() {
        players.forEach {
            it.restart()
        }
    }

    fun onVideoStarted(position: Long) {
        players.forEach {
            it.setPosition(position)
        }
    }

    fun stop() {
        players.forEach {
            it.pause()
        }
    }

}
