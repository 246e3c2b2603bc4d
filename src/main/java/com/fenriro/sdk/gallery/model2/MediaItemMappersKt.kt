/*
 * Maps media sources to gallery resources: pictures become image resources and videos become video
 * resources, each keeping the source URI and album name.
 */
package com.fenriro.sdk.gallery.model2

import com.fenriro.sdk.core.media.source.MediaSource
import com.fenriro.sdk.core.media.source.PictureMediaSource
import com.fenriro.sdk.core.media.source.VideoMediaSource
import com.fenriro.sdk.core.ui.ScaleFactor
import com.fenriro.sdk.gallery.model.ImageGalleryResource
import com.fenriro.sdk.gallery.model.VideoGalleryResource

/**
 * Sources of any other type are filtered out, so an empty or all-video list yields an empty list.
 */
internal fun List<MediaSource>.toImageItems() = filterIsInstance<PictureMediaSource>().map {
    ImageGalleryResource(
        it.sourceUri,
        it.albumName,
        0,
        0,
        "",
        null
    )
}

internal fun List<MediaSource>.toVideoItems() = filterIsInstance<VideoMediaSource>().map {
    VideoGalleryResource(
        it.duration,
        ScaleFactor.X1.value,
        it.sourceUri,
        it.albumName,
        0,
        0,
        "",
        validationResult = null
    )
}
