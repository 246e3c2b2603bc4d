package com.fenriro.sdk.audiobrowser

import android.net.Uri

interface UriDownloader {
    /**
     * A suspend function; the typed BrowserResult<Uri> is its result.
     */
    suspend fun download(uri: Uri, path: String): BrowserResult<Uri>
}
