/*
 * Pairs a left range and a right range, by their ids, with a transition effect provider and a flag
 * telling whether a transition is available between them.
 */
package com.fenriro.sdk.veui.data.transition

import android.os.ParcelUuid
import com.fenriro.sdk.core.effect.EffectInfo2 as EffectDescriptor
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider

data class TransitionData(
    val leftRangeId: ParcelUuid,
    val rightRangeId: ParcelUuid,
    val isAvailable: Boolean,
    val effectProvider: TransitionEffectProvider<EffectDescriptor>,
)
