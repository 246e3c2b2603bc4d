/*
 * Chooses a video decoder by the kind of render target. Surface targets get MoviePlayer's video
 * player, and callback targets get an FFmpegVideoDecoder that delivers frames to the target's
 * callback. Both receive the same format listener, and the chosen decoder class is logged with the
 * output type.
 */
package com.fenriro.sdk.decode

import android.content.Context
import android.net.Uri
import android.util.Log
import com.fenriro.sdk.ve.media.CallbackRenderTarget
import com.fenriro.sdk.ve.media.FFmpegVideoDecoder
import com.fenriro.sdk.ve.media.MediaSourceFactory
import com.fenriro.sdk.ve.media.MoviePlayer
import com.fenriro.sdk.ve.media.RenderTarget
import com.fenriro.sdk.ve.media.SurfaceRenderTarget
import com.fenriro.sdk.ve.media.VideoSource

/**
 * Default media source factory which takes the decoder from [MoviePlayer]
 * for Surface output or creates [FFmpegVideoDecoder] for buffers output.
 */
internal object VideoDecoderFactory : MediaSourceFactory {

    override fun createSource(
        context: Context,
        sourceUri: Uri,
        output: RenderTarget,
        formatListener: VideoSource.FormatProvider
    ): VideoSource {
        // This when is an expression with no else branch, so it compiles only while these two are
        // the only RenderTarget subtypes. Adding a new subtype requires a new branch here.
        return when (output) {
            is SurfaceRenderTarget -> MoviePlayer.createVideoPlayer(
                context,
                sourceUri,
                output,
                formatListener
            )
            is CallbackRenderTarget -> FFmpegVideoDecoder(
                context,
                sourceUri,
                frameListener = output.callback,
                formatListener = formatListener
            )
        }.also {
            Log.d(
                "VideoDecoderFactory",
                "Select ${it::class.java.name} decoder with ${output::class.simpleName} output"
            )
        }
    }
}
