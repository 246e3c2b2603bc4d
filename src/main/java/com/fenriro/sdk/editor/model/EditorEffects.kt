/*
 * Groups the visual, time, equalizer and transition effect lists offered to the editor, each empty
 * by default. It gives the holder value semantics by hand: equals, hashCode and toString all use
 * the same four lists in the same order.
 */
package com.fenriro.sdk.editor.model

import com.fenriro.sdk.core.effect.FilterGraphProvider
import com.fenriro.sdk.core.effect.EffectInfo2 as VideoEffect
import com.fenriro.sdk.effect.registry.EffectInfo2
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider

/**
 * The core EffectInfo2 is aliased as VideoEffect so it can be used beside the registry's
 * EffectInfo2, which has the same simple name.
 */
class EditorEffects (
    val visual: List<EffectInfo2<VideoEffect>> = emptyList(),
    val time: List<EffectInfo2<VideoEffect>> = emptyList(),
    val equalizer: List<EffectInfo2<FilterGraphProvider>> = emptyList(),
    val transitions: List<TransitionEffectProvider<VideoEffect>> = emptyList()
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EditorEffects) return false

        if (visual != other.visual) return false
        if (time != other.time) return false
        if (equalizer != other.equalizer) return false
        if (transitions != other.transitions) return false

        return true
    }

    /**
     * Combines the four list hashes with the usual 31 multiplier, so instances that are equal by
     * equals also hash equally.
     */
    override fun hashCode(): Int {
        var result = visual.hashCode()
        result = 31 * result + time.hashCode()
        result = 31 * result + equalizer.hashCode()
        result = 31 * result + transitions.hashCode()
        return result
    }

    override fun toString(): String =
        "EditorEffects(visual=$visual, time=$time, equalizer=$equalizer, transitions=$transitions)"
}
