/*
 * Checks that the SDK's EffectFilter gates the "Background" AR effect on the licence's background
 * separation flag while accepting other effects. The same filter instance changes its answer once
 * the licence is replaced, so the licence is read on each call. With separation allowed,
 * filterEffects returns a BackgroundEffectHandler for effect info marked usesBgSeparation and a
 * DefaultEffectHandler otherwise.
 */
package com.fenriro.sdk.ve.flow

import com.dordarix.chatterstreams.TestLicense
import com.dordarix.chatterstreams.VideoEditorSdk
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.effect.ArEffectInfo
import com.fenriro.sdk.core.media.BackgroundEffectHandler
import com.fenriro.sdk.core.media.DefaultEffectHandler
import com.fenriro.sdk.core.media.EffectFilter
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EffectFilterImplTest {

    @After
    fun tearDown() {
        stopKoin()
        TestLicense.clear()
    }

    @Test
    fun theBackgroundEffectNeedsALicenseWithBackgroundSeparation() {
        val filter = VideoEditorSdk.start(RuntimeEnvironment.getApplication()).get<EffectFilter>()
        val background = ArEffect(name = "Background")

        TestLicense.place()
        assertFalse(filter.accepts(background))
        assertTrue(filter.accepts(ArEffect(name = "Beauty")))

        // Replaces the default test licence with one whose veSdk section sets
        // supportsBgSeparation.
        TestLicense.place("""{"client_id":"test","platforms":["Android"],"veSdk":{"supportsBgSeparation":true}}""")
        assertTrue(filter.accepts(background))
        assertTrue(filter.filterEffects(ArEffectInfo(path = "bg", usesBgSeparation = true)) is BackgroundEffectHandler)
        assertTrue(filter.filterEffects(ArEffectInfo(path = "mask")) is DefaultEffectHandler)
    }
}
