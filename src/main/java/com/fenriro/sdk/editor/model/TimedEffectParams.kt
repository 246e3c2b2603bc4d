/*
 * Records a timed effect by the class name of its drawable, its timeline start and duration from
 * EffectParams, an integer type and a free-form info string. Equality covers all five fields, and
 * hashCode matches it.
 */
package com.fenriro.sdk.editor.model

class TimedEffectParams(
    drawableClassName: String,
    startOnTimelineMs: Long,
    effectDurationMs: Long,
    type: Int,
    additionalInfo: String
) : EffectParams {
    val drawableClassName: String = drawableClassName
    override val startOnTimelineMs: Long = startOnTimelineMs
    override val effectDurationMs: Long = effectDurationMs
    val type: Int = type
    val additionalInfo: String = additionalInfo

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimedEffectParams) return false

        if (drawableClassName != other.drawableClassName) return false
        if (startOnTimelineMs != other.startOnTimelineMs) return false
        if (effectDurationMs != other.effectDurationMs) return false
        if (type != other.type) return false
        if (additionalInfo != other.additionalInfo) return false

        return true
    }

    override fun hashCode(): Int {
        var result = drawableClassName.hashCode()
        // Long.hashCode folds the upper 32 bits into the lower ones with xor, so a start of 1500
        // ms hashes to 1500, while values of 2^32 or more mix in their high bits.
        result = 31 * result + startOnTimelineMs.hashCode()
        result = 31 * result + effectDurationMs.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + additionalInfo.hashCode()
        return result
    }

    override fun toString(): String {
        return "SerializableTimedEffectParams(drawableClassName=$drawableClassName, " +
                "startOnTimelineMs=$startOnTimelineMs, " +
                "effectDurationMs=$effectDurationMs, " +
                "type=$type, " +
                "additionalInfo=$additionalInfo)"
    }
}
