/*
 * Reads a video's width, height and rotation through a MediaMetadataRetriever, which it owns and
 * releases on close. Each property queries the retriever again and yields 0 when the key is
 * absent. create is the only way to build one, and it returns null when setup fails.
 */
package com.fenriro.sdk.core.data

import android.content.Context
import android.media.MediaMetadataRetriever
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
import android.net.Uri
import java.io.Closeable

class VideoMetadataReader private constructor(private val retriever: MediaMetadataRetriever): Closeable {

    val height: Int
        get() = retriever.extractMetadata(METADATA_KEY_VIDEO_HEIGHT)?.toInt() ?: 0

    val rotation: Int
        get() = retriever.extractMetadata(METADATA_KEY_VIDEO_ROTATION)?.toInt() ?: 0

    val width: Int
        get() = retriever.extractMetadata(METADATA_KEY_VIDEO_WIDTH)?.toInt() ?: 0

    override fun close() {
        retriever.release()
    }

    companion object {

        fun create(context: Context, uri: Uri): VideoMetadataReader? =
            runCatching {
                MediaMetadataRetriever()
                    .also { r -> runCatching { r.setDataSource(context, uri) }.onFailure { r.release() }.getOrThrow() }
                    .let(::VideoMetadataReader)
            }.getOrNull()
    }
}
