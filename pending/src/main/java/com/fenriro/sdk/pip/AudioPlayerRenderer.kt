package com.fenriro.sdk.pip

import android.content.Context
import com.fenriro.sdk.core.media2.RecordingParams
import m.d.a.c.s3.a0
import m.d.a.c.s3.j0
import m.d.a.c.s3.k0
import m.d.a.c.s3.q_2
import m.d.a.c.s3.r_2
import m.d.a.c.v1
import m.d.a.c.v2

class AudioPlayerRenderer(context: Context, decodeFinishedListener: k0.a) : v1(context),
                                                                                    a0.b {

    private val audioSink: k0 = k0(decodeFinishedListener)

    /**
     * Returns the parameters it is given, unchanged.
     */
    override fun a(playbackParameters: v2): v2 = playbackParameters

    /**
     * Returns the given position unchanged.
     */
    override fun a(playbackPositionUs: Long) = playbackPositionUs

    override fun a() = 0L

    override fun a(skipSilenceEnabled: Boolean) = skipSilenceEnabled

    override fun a(
        context: Context,
        enableFloatOutput: Boolean,
        enablePlaybackParams: Boolean,
        enableOffload: Boolean
    ): a0 {
        return a0(
            q_2.a(context),
            this,
            enableFloatOutput,
            enablePlaybackParams,
            if (enableOffload) 1 else 0
        )
    }

    /**
     * Order matters: the configured j0 comes first, then audioSink, which was built with the
     * decode-finished listener.
     */
    override fun b(): Array<r_2> {
        return arrayOf(j0().also {
            // Set to the recording sample rate.
            it.a(RecordingParams.sampleRate())
        }, audioSink)
    }
}
