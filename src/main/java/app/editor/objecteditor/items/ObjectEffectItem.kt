/*
 * Defines the parcelable object editor actions, each passing a theme icon attribute, a string id
 * and a category to TimelineEffectEditorAction. Add actions use category 1, edit and delete use
 * category 2, and ObjectEffectActionsProvider picks which of them to list.
 */
package app.editor.objecteditor.items

import app.editor.R.attr as EditorAttrs
import app.editor.R.string as StringIds
import app.timeline.editor.actions.TimelineEffectEditorAction
import kotlinx.parcelize.Parcelize

/**
 * Describes available actions in the object editor
 */
sealed class ObjectEffectItem(
    iconAttrResId: Int,
    nameResId: Int,
    category: Int
) : TimelineEffectEditorAction(iconAttrResId, nameResId, category) {

    /**
     * ObjectEffectActionsProvider lists this only when editorConfig.supportsTextOnVideo is true.
     */
    @Parcelize
    internal class AddTextEffectItem : ObjectEffectItem(
        iconAttrResId = EditorAttrs.object_editor_icon_text,
        nameResId = StringIds.action_add_text_effect,
        category = 1
    )

    /**
     * Listed only when the sticker ApiKeyProvider returns a non-empty apiKey.
     */
    @Parcelize
    internal class AddStickerEffectItem : ObjectEffectItem(
        iconAttrResId = EditorAttrs.object_editor_icon_sticker,
        nameResId = StringIds.action_add_sticker_effect,
        category = 1
    )

    @Parcelize
    internal class EditObjectEffectItem : ObjectEffectItem(
        iconAttrResId = EditorAttrs.object_editor_icon_edit,
        nameResId = StringIds.action_edit,
        category = 2
    )

    @Parcelize
    internal class DeleteObjectEffectItem : ObjectEffectItem(
        iconAttrResId = EditorAttrs.object_editor_icon_delete,
        nameResId = StringIds.action_delete,
        category = 2
    )
}
