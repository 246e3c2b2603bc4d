/*
 * getType returns a new MultiTrackPlayer, built from the held context and VideoDecoderFactory, on
 * each call.
 */
package com.fenriro.sdk.decoding.pipeline

import android.content.Context
import com.fenriro.sdk.decode.VideoDecoderFactory
import com.fenriro.sdk.effects.Engine

internal class ContextSyncFactory(private val context: Context) : Engine {
    override fun getType() = MultiTrackPlayer(context, VideoDecoderFactory)
}
