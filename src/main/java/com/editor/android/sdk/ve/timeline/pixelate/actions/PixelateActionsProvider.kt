package com.editor.android.sdk.ve.timeline.pixelate.actions

import app.editor.timeline.pixelate.actions.EditorActionsProvider
import app.timeline.editor.actions.TimelineEffectEditorAction

/**
 * The pixelate editor's buttons: the two shapes, then removal of the selected mask.
 */
class PixelateActionsProvider : EditorActionsProvider {
    override fun provide(): List<TimelineEffectEditorAction> =
        listOf(PixelateAction.FirstShape(), PixelateAction.SecondShape(), PixelateAction.RemoveEffect())
}
