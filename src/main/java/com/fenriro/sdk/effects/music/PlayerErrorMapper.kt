package com.fenriro.sdk.effects.music

import com.fenriro.sdk.player.PlayerError
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackException

fun PlaybackException.toPlaybackError(): PlayerError.Failure {
    // Only an ExoPlaybackException carries a type; every other PlaybackException maps to Other.
    return if (this is ExoPlaybackException) {
        when (type) {
            ExoPlaybackException.TYPE_SOURCE -> PlayerError.Failure.Source(errorCodeName, sourceException.message)
            ExoPlaybackException.TYPE_RENDERER -> PlayerError.Failure.Renderer(errorCodeName, rendererException.message)
            ExoPlaybackException.TYPE_UNEXPECTED -> PlayerError.Failure.Unexpected(errorCodeName, unexpectedException.message)
            // Remote keeps the top-level message, and other types become Other.
            ExoPlaybackException.TYPE_REMOTE -> PlayerError.Failure.Remote(errorCodeName, message)
            else -> PlayerError.Failure.Other(errorCodeName, message)
        }
    } else {
        PlayerError.Failure.Other(errorCodeName, message)
    }

}
