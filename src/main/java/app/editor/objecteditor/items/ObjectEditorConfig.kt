package app.editor.objecteditor.items

/**
 * Fields are var, so changes reach every holder of the same instance.
 */
data class ObjectEditorConfig(
    var objectMaxVisibleTimelineCount: Int = 4,
    var objectInitialTimelineCount: Int = 2,
    var objectEffectDefaultDuration: Long = 3000,
    var objectEffectMinDurationMs: Long = 100,
    var showObjectEffectsTogether: Boolean = false,
    var objectEditorVibrateActionDurationMs: Long = 2,
)
