package com.fenriro.sdk.effects.music

import com.fenriro.sdk.player.PlayerError
import m.d.a.c.t2
import m.d.a.c.x1

fun t2.toPlaybackError(): PlayerError.Failure {
    // Only an x1 carries a type code; every other t2 maps to Other.
    return if (this is x1) {
        // u is the type code of the playback exception
        when (u) {
            0 -> PlayerError.Failure.Source(b(), d().message)
            1 -> PlayerError.Failure.Renderer(b(), c().message)
            2 -> PlayerError.Failure.Unexpected(b(), e().message)
            // Code 3 keeps the top-level message, and codes outside 0..3 become Other.
            3 -> PlayerError.Failure.Remote(b(), message)
            else -> PlayerError.Failure.Other(b(), message)
        }
    } else {
        PlayerError.Failure.Other(b(), message)
    }

}
