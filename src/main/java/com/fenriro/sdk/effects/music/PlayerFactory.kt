/*
 * Implements Engine so callers get their PlaybackEngine from getType, which here is always an
 * ExoVideoPlayer built on the stored context.
 */
package com.fenriro.sdk.effects.music

import android.content.Context
import com.fenriro.sdk.effects.Engine
import com.fenriro.sdk.effects.PlaybackEngine

class PlayerFactory(private val context: Context) : Engine {

    /**
     * Each call builds a new ExoVideoPlayer.
     */
    override fun getType(): PlaybackEngine = ExoVideoPlayer(context)
}
