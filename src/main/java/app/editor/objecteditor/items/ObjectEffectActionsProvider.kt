package app.editor.objecteditor.items

import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.stickers.ApiKeyProvider
import com.fenriro.sdk.veui.domain.effects.ObjectEffect

internal class ObjectEffectActionsProvider(
    private val editorConfig: EditorConfig,
    private val objectEditorConfig: ObjectEditorConfig,
    private val stickerKeyProvider: ApiKeyProvider
) : EffectActionsSource {

    /**
     * With showObjectEffectsTogether set, every type gets add and edit, still gated by supportsTextOnVideo and the
     * sticker check; delete is always added last.
     */
    override fun getActions(effectType: Class<out ObjectEffect>): List<ObjectEffectItem> {
        val actions = mutableListOf<ObjectEffectItem>()

        if ((effectType == ObjectEffect.TextEffect::class.java || objectEditorConfig.showObjectEffectsTogether) && editorConfig.supportsTextOnVideo) {
            actions.add(ObjectEffectItem.AddTextEffectItem())
        }

        // Sticker adding is offered only when apiKey is a non-empty result.
        if ((effectType == ObjectEffect.StickerEffect::class.java || objectEditorConfig.showObjectEffectsTogether) && stickerKeyProvider.apiKey.isNotEmpty()) {
            actions.add(ObjectEffectItem.AddStickerEffectItem())
        }

        if (effectType == ObjectEffect.TextEffect::class.java || objectEditorConfig.showObjectEffectsTogether) {
            actions.add(ObjectEffectItem.EditObjectEffectItem())
        }

        actions.add(ObjectEffectItem.DeleteObjectEffectItem())
        return actions
    }
}
