/*
 * Places a license straight into EditorLicenseManager's static field by reflection before each
 * test. It then checks that EffectRegistry lists only licensed effects of each kind and maps
 * classes to ids and resource names. It also checks that providers build working effects, and that
 * an effect outside the license throws when constructed.
 */
package com.fenriro.sdk.effect.registry

import com.fenriro.sdk.effects.ve.equalizer.EchoEqualizerEffect
import com.fenriro.sdk.effects.ve.transitions.fade.FadeTransitionDrawable
import com.fenriro.sdk.effects.ve.visual.glitch.GlitchDrawable
import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import com.fenriro.sdk.token.storage.license.LicenseJsonSerializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EffectRegistryTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun placeLicense() {
        val license = LicenseJsonSerializer.deserialize(
            """{"client_id":"test","platforms":["android"],
               "veSdk":{"ppEffects":[101,104,201,202,301,306]}}"""
        )
        // The field is set with a null receiver, so it is static, and every later lookup in the
        // process sees this license.
        EditorLicenseManager::class.java.getDeclaredField("license").apply { isAccessible = true }
            .set(null, license)
    }

    @Test
    fun listsLicensedEffectsOfEachKind() {
        // Passing ids narrows the licensed list: "vhs" is not among the enabled effects and is
        // dropped.
        assertEquals(listOf("acid_whip", "glitch"), EffectRegistry.getEnabledVisualEffects(context).map { it.id })
        assertEquals(listOf("glitch"), EffectRegistry.getEnabledVisualEffects(context, listOf("glitch", "vhs")).map { it.id })
        assertEquals(listOf("slow_motion", "rapid"), EffectRegistry.getSpeedEffects(context).map { it.id })
        assertEquals(listOf("baritone", "squirrel"), EffectRegistry.getEqualizerEffects(context).map { it.id })
        assertEquals(10, EffectRegistry.getTransitionEffects(context).size)
        // GlitchDrawable's id, 104, is one of the ids in the placed license.
        assertEquals(104L, EffectRegistry.getEffectIdByClass(GlitchDrawable::class.java))
        assertEquals("glitch", EffectRegistry.getResourceNameBySimpleName("GlitchDrawable"))
    }

    @Test
    fun providersCreateEffects() {
        val glitch = EffectRegistry.getEnabledVisualEffects(context).single { it.id == "glitch" }.provide()
        assertTrue(glitch is GlitchDrawable)
        assertEquals(1, glitch.type)
        val fade = EffectRegistry.getTransitionEffects(context).last().provide()
        assertTrue(fade is FadeTransitionDrawable)
        assertEquals(8, fade.type)
        val baritone = EffectRegistry.getEqualizerEffects(context).first().provide()
        // Worked: asetrate scales the rate by 0.8 and atempo speeds up by 1.25. Since 0.8 × 1.25 =
        // 1, the duration is restored while the pitch stays lowered.
        assertEquals("asetrate=44100*0.8,aresample=44100,atempo=1.25", baritone.filterGraph)
    }

    @Test(expected = IllegalArgumentException::class)
    fun unlicensedEffectCannotBeCreated() {
        // Constructing the effect directly runs the license check, which rejects it with
        // IllegalArgumentException.
        EchoEqualizerEffect()
    }
}
