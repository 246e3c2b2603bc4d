/*
 * Pairs a gallery media source with its checked and uncheckable selection flags.
 */
package com.fenriro.sdk.camera.domain

import com.fenriro.sdk.core.media.source.MediaSource

data class CheckableSimpleGalleryResource(
        val data: MediaSource,
        val checked: Boolean,
        val uncheckable: Boolean
)
