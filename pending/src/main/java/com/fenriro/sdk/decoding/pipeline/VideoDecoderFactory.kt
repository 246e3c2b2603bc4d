package com.fenriro.sdk.decoding.pipeline

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.ve.media.CallbackRenderTarget
import com.fenriro.sdk.ve.media.FFmpegVideoDecoder
import com.fenriro.sdk.ve.media.MediaSourceFactory
import com.fenriro.sdk.ve.media.MoviePlayer
import com.fenriro.sdk.ve.media.RenderTarget
import com.fenriro.sdk.ve.media.SurfaceRenderTarget
import com.fenriro.sdk.ve.media.VideoSource

/**
 * The when has no else, so it must cover every RenderTarget subtype; surface outputs use
 * MoviePlayer, callback outputs use FFmpegVideoDecoder.
 */
internal object VideoDecoderFactory : MediaSourceFactory {
    override fun createSource(
        context: Context,
        sourceUri: Uri,
        output: RenderTarget,
        formatListener: VideoSource.FormatProvider
    ): VideoSource {
        return when (output) {
            is SurfaceRenderTarget -> MoviePlayer.getVideoDecoder(
                context,
                sourceUri,
                output,
                formatListener,
            )
            is CallbackRenderTarget -> {
                FFmpegVideoDecoder(
                    context,
                    sourceUri,
                    1,
                    output.callback,
                    formatListener,
                )
            }
        }
    }
}
