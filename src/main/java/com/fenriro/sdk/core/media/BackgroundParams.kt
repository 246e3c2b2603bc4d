/*
 * Models a background request: none at all, or a file backed by a MediaSource.
 */
package com.fenriro.sdk.core.media

import com.fenriro.sdk.core.media.source.MediaSource

sealed class BackgroundParams {

    object Empty : BackgroundParams()

    data class BackgroundFile(val resource: MediaSource) : BackgroundParams()
}
