package app.editor.objecteditor.items

import com.fenriro.sdk.veui.domain.effects.ObjectEffect

/**
 * Supplies the object editor's actions for an effect type.
 */
interface EffectActionsSource {
    fun getActions(effectType: Class<out ObjectEffect>): List<ObjectEffectItem>
}
