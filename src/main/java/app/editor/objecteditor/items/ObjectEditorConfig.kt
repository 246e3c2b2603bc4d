/*
 * Holds mutable object editor settings with defaults: timeline counts, default and minimum effect
 * durations in ms, vibration length, a grouping flag and the default pixelate shape.
 */
package app.editor.objecteditor.items

import com.fenriro.sdk.veui.domain.effects.ObjectEffect.PixelateEffect.ShapeType

data class ObjectEditorConfig(
    var maxVisibleTimelineCount: Int = 4,
    var initialTimelineCount: Int = 2,
    var effectDefaultDuration: Long = 3000,
    var effectMinDurationMs: Long = 100,
    var showObjectEffectsTogether: Boolean = false,
    var objectEditorVibrateActionDurationMs: Long = 2,
    var defaultShapeType: ShapeType = ShapeType.Square,
)
