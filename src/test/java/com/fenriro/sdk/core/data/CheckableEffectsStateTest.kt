/*
 * Checks how the effects state builds its checkable list and tracks the selection. The list starts
 * with a nameless tile that is both checked and uncheckable. The effects follow in the order the
 * supplier lambda gives, with their names capitalised, and the effect of another type is left out.
 */
package com.fenriro.sdk.core.data

import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CheckableEffectsStateTest {

    private val state = CheckableEffectsState(RuntimeEnvironment.getApplication(), 1001) { listOf("zeta", "alpha") }

    /**
     * The value is read only after idling the main looper, so anything posted to it has arrived.
     */
    private fun effects() = state.getCheckableEffects().also { ShadowLooper.idleMainLooper() }.value!!

    @Test
    fun listKeepsTheTypeInTheGivenOrderCapitalisedAfterTheNoneTile() {
        state.updateEffects(
            listOf(ArEffect(id = 1, name = "alpha"), ArEffect(id = 2, name = "zeta"), ArEffect(id = 3, name = "other", typeId = 1000))
        )

        val list = effects()
        assertEquals(listOf("", "Zeta", "Alpha"), list.map { it.arEffect.name })
        assertTrue(list.first().isUncheckable && list.first().isChecked)
    }

    @Test
    fun togglingTheCheckedEffectAgainFallsBackToNone() {
        state.updateEffects(listOf(ArEffect(id = 1, name = "alpha")))
        val alpha = effects()[1]

        state.toggleEffect(alpha)
        assertTrue(state.hasChanges.value!!)
        assertTrue(effects()[1].isChecked)

        // Toggling the checked effect a second time unselects it: the changes flag clears and the
        // none tile becomes the selection.
        state.toggleEffect(effects()[1])
        assertFalse(state.hasChanges.value!!)
        assertEquals(state.uncheckableEffect, state.getSelectedEffect())
    }
}
