package com.editor.android.sdk.ve.timeline.pixelate.actions

import app.editor.R.attr as EditorAttrs
import app.editor.R.string as StringIds
import app.timeline.editor.actions.TimelineEffectEditorAction
import kotlinx.parcelize.Parcelize

/**
 * Actions of the pixelate editor: two mask shapes to add, and removal of the selected mask.
 */
sealed class PixelateAction(
    iconAttrResId: Int,
    nameResId: Int,
    category: Int
) : TimelineEffectEditorAction(iconAttrResId, nameResId, category) {

    /**
     * Category 1 holds the add actions; category 2 acts on the selected mask.
     */
    @Parcelize
    class FirstShape : PixelateAction(
        iconAttrResId = EditorAttrs.pixelate_editor_icon_square,
        nameResId = StringIds.action_pixelate_square,
        category = 1
    )

    @Parcelize
    class SecondShape : PixelateAction(
        iconAttrResId = EditorAttrs.pixelate_editor_icon_circle,
        nameResId = StringIds.action_pixelate_circle,
        category = 1
    )

    @Parcelize
    class RemoveEffect : PixelateAction(
        iconAttrResId = EditorAttrs.pixelate_editor_icon_delete,
        nameResId = StringIds.action_delete,
        category = 2
    )
}
