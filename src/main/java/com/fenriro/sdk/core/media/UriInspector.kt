package com.fenriro.sdk.core.media

import android.net.Uri

interface UriInspector {

    /**
     * Decodes the audio at the uri into PCM samples; null when it can't be read.
     */
    suspend fun inspect(uri: Uri, full: Boolean): PcmData?

    fun getSize(uri: Uri): Long

}
