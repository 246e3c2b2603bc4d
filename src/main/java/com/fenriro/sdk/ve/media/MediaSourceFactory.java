package com.fenriro.sdk.ve.media;

import android.content.Context;
import android.net.Uri;

/**
 * Factory interface for creating {@link VideoSource} instances.
 */
public interface MediaSourceFactory {

    /**
     * Creates a video source for the given URI and render target.
     *
     * @param context        Android context
     * @param uri            media file URI
     * @param renderTarget   render target for the source
     * @param formatProvider format callback of the source
     * @return the created {@link VideoSource}
     */
    VideoSource createSource(
            Context context,
            Uri uri,
            RenderTarget renderTarget,
            VideoSource.FormatProvider formatProvider
    );
}
