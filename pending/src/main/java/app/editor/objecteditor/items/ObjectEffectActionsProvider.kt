package app.editor.objecteditor.items

import com.fenriro.sdk.veui.data.j_2
import com.fenriro.sdk.veui.domain.effects.ObjectEffect

class ObjectEffectActionsProvider(
    private val editorConfig: j_2,
    private val objectEditorConfig: ObjectEditorConfig,
    private val stickerKeyProvider: com.fenriro.sdk.veui.data.stickers.e
) : EffectActionsSource {

    /**
     * With showObjectEffectsTogether set, every type gets add and edit, still gated by u() and the
     * sticker check; delete is always added last.
     */
    override fun getActions(effectType: Class<out ObjectEffect>): List<ObjectEffectItem> {
        val actions = mutableListOf<ObjectEffectItem>()

        if ((effectType == ObjectEffect.c::class.java || objectEditorConfig.showObjectEffectsTogether) && editorConfig.u()) {
            actions.add(ObjectEffectItem.AddTextEffectItem())
        }

        // Sticker adding is offered only when a() returns a non-empty result.
        if ((effectType == ObjectEffect.b::class.java || objectEditorConfig.showObjectEffectsTogether) && stickerKeyProvider.a().isNotEmpty()) {
            actions.add(ObjectEffectItem.AddStickerEffectItem())
        }

        if (effectType == ObjectEffect.c::class.java || objectEditorConfig.showObjectEffectsTogether) {
            actions.add(ObjectEffectItem.EditObjectEffectItem())
        }

        actions.add(ObjectEffectItem.DeleteObjectEffectItem())
        return actions
    }
}
