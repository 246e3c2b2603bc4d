/*
 * Holds the effects given to setEffects until the timeline store's effects source has emitted,
 * then converts them to timed effects, records each in the effect history, passes them to the
 * effects repository and emits a consumable Unit. The two inputs may arrive in either order.
 */
package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.MediatorLiveData
import com.fenriro.sdk.core.ui.ConsumableValue
import com.fenriro.sdk.editor.model.TimeRange
import com.fenriro.sdk.editor.model.TimedEffectParams

class EffectsLiveData internal constructor(
            private val editor: EditorViewModel
    ) : MediatorLiveData<ConsumableValue<Unit>>() {

        private var effects: List<TimeRange>? = null
        private var effectsReady = false

        init {
            addSource(editor.timelineStore.effects) { onEffectsLoaded(it) }
        }

        /**
         * The emitted list is ignored; only the fact that the store emitted counts.
         */
        private fun onEffectsLoaded(requestEffects: List<TimeRange>) {
            effectsReady = true
            applyEffects()
        }

        fun setEffects(effects: List<TimeRange>) {
            this.effects = effects
            applyEffects()
        }

        // Applies the pending effects once the timeline has delivered its first value
        private fun applyEffects() {
            val effects = this.effects
            if (effectsReady && effects != null) {
                // Null conversions are dropped, and the history push is skipped when effectHistory
                // is null.
                val timedEffects = effects.mapNotNull { range ->
                    editor.toTimedEffect(range as TimedEffectParams)
                }.onEach { timedEffect ->
                    editor.effectHistory?.push(
                            timedEffect.drawable,
                            timedEffect.drawable.type
                    )
                }
                editor.effectsRepository.setEffects(timedEffects)
                value = ConsumableValue(Unit)
            }
        }
    }
