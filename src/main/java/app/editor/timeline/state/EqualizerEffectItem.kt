package app.editor.timeline.state

import com.fenriro.sdk.core.effect.CheckableEffect

/**
 * One row of the equalizer list: the effect with its check state and whether it is applied.
 */
data class EqualizerEffectItem(
    val checkableEffect: CheckableEffect,
    val selection: EffectSelection
)
