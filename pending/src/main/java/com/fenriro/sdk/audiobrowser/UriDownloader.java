package com.fenriro.sdk.audiobrowser;

import android.net.Uri;

public interface UriDownloader {
    /**
     * Returns Object; the typed BrowserResult<? extends Uri> travels through the continuation
     * parameter.
     */
    Object download(Uri uri, String path, kotlin.e0.d<? super BrowserResult<? extends Uri>> continuation);
}
