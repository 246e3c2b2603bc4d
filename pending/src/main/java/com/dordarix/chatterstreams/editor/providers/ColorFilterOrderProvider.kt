package com.dordarix.chatterstreams.editor.providers

import com.fenriro.sdk.core.data.StringListProvider

/**
 * The host's order of colour filters. It names none, so the SDK's own order stands.
 */
class ColorFilterOrderProvider : StringListProvider {
    override fun provide(): List<String> = emptyList()
}
