/*
 * Starts Koin with the token, SDK and effect player modules plus a device module that reports the
 * highest performance class. It checks which RenderTargetProvider is bound under two placed
 * licenses. The first license gives the Face AR provider, which is ready and returns
 * EffectPlayerWrapper renderers. The default test license gives MediaResolutionManager, which is
 * not ready.
 */
package com.fenriro.sdk.effectplayer

import android.util.Size
import com.dordarix.chatterstreams.TestLicense
import com.fenriro.sdk.core.MediaResolutionManager
import com.fenriro.sdk.core.PerformanceClass
import com.fenriro.sdk.core.PerformanceSource
import com.fenriro.sdk.core.RenderTargetProvider
import com.fenriro.sdk.di3.SdkModule
import com.fenriro.sdk.token.di.TokenModuleHolder
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EffectPlayerModuleTest {

    @After
    fun tearDown() {
        // Both Koin and the placed license are reset so the next test binds from scratch.
        stopKoin()
        TestLicense.clear()
    }

    /** A device that can draw effects. */
    private val device = module(override = true) {
        // override = true lets this binding replace a PerformanceSource bound by the other
        // modules.
        single<PerformanceSource> { PerformanceSource { PerformanceClass.PERF_C5_HIGHEST } }
    }

    private fun start(): Koin = startKoin {
        androidContext(RuntimeEnvironment.getApplication())
        // Modules are listed in this order, with the device module after SdkModule and before
        // EffectPlayerModule.
        modules(TokenModuleHolder().getModule(), SdkModule().module, device, EffectPlayerModule().getModule())
    }.koin

    @Test
    fun faceArLicenseGivesEffectPlayerRenderers() {
        TestLicense.place("""{"client_id":"test","platforms":["Android"],"features":[],"max_faces":2,"veSdk":{}}""")
        val provider = start().get<RenderTargetProvider>()
        assertTrue(provider is FaceArRenderTargetProvider)
        assertTrue(provider.isReady())
        assertTrue(provider.getRendererForSize(Size(720, 1280)) is EffectPlayerWrapper)

        // The Face AR engine that the module binds (its token comes from the token sources) sets up
        // the effect player's model folder when it starts.
        EffectPlayerConverter.createFaceArEngine(RuntimeEnvironment.getApplication(), "").initialize()
        // initialize must leave the models folder in place as a directory.
        assertTrue(EffectPlayerResourceManager(RuntimeEnvironment.getApplication()).modelsDirectory.isDirectory)
    }

    @Test
    fun licenseWithoutFaceArKeepsTheDefaultRenderers() {
        TestLicense.place()
        val provider = start().get<RenderTargetProvider>()
        assertTrue(provider is MediaResolutionManager)
        // isReady is false under a license without Face AR.
        assertFalse(provider.isReady())
    }
}
