package com.dordarix.chatterstreams.editor.export

import com.fenriro.sdk.core.OutputResolution

/**
 * The export resolution that the host picks for this device.
 */
interface ResolutionProvider {
    val resolution: OutputResolution.ResolutionPreset
}
