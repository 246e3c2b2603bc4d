package com.fenriro.sdk.veui.data

import com.fenriro.sdk.core.EffectConfigParser
import com.fenriro.sdk.core.data.EventListener
import com.fenriro.sdk.core.params.TextOnMaskInfo
import com.fenriro.sdk.editor.model.TimelineEditor
import com.fenriro.sdk.effects.mask.MaskDrawableEffect

/**
 * The text typed on the text on mask goes into the text area of the last mask held on the editor's
 * timeline that has one (the one that opened it). The mask keeps it, so the preview and the export
 * draw it with the mask (MaskOnVideoRenderer).
 */
internal class MaskTextAdapter(private val timelineEditor: TimelineEditor) : EventListener {
    override fun onEvent(text: String, color: Int) {
        val parser = EffectConfigParser()
        val (mask, area) = timelineEditor.getSelectedTracks().mapNotNull { it.drawable as? MaskDrawableEffect }
            .mapNotNull { mask -> parser.getUserTextArea(mask.uri)?.let { mask to it } }.lastOrNull() ?: return
        mask.text = TextOnMaskInfo(area, text, color)
    }
}
