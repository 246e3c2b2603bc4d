package com.fenriro.sdk.effects.music

import android.content.Context
import com.fenriro.sdk.effects.Engine

class PlayerFactory(private val context: Context) : Engine {

    /**
     * This is a getter, so each read builds a new ExoVideoPlayer.
     */
    override val type: ExoVideoPlayer
        get() = ExoVideoPlayer(context)
}
