package com.dordarix.chatterstreams.editor.export

import com.fenriro.sdk.core.VideoResolution

/**
 * The export resolution that the host picks for this device.
 */
interface ResolutionProvider {
    val resolution: VideoResolution.ResolutionPreset
}
