package com.fenriro.sdk.effectplayer

import com.fenriro.sdk.core.DefaultInitializer
import com.fenriro.sdk.core.Initializable
import com.fenriro.sdk.core.MediaResolutionManager
import com.fenriro.sdk.core.PerformanceSource
import com.fenriro.sdk.core.RenderTargetProvider
import com.fenriro.sdk.core.hasEffects
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Definitions of [RenderTargetProvider] and [Initializable].
 * Face AR based instances are provided when Face AR is available and licensed,
 * default ones otherwise.
 */
class EffectPlayerModule {

    // override = true replaces any earlier definition of these types. As a single, the choice is
    // made once, on first resolution.
    private val moduleDefinition = module(override = true) {
        single<RenderTargetProvider> {
            val performance = get<PerformanceSource>().performanceClass
            val licenseSupportsFaceAr = get<Boolean>(named("licenseSupportsFaceAR"))
            // The same check guards the Initializable below, so the render target and the
            // initializer are both Face AR or both default.
            if (performance.hasEffects() && licenseSupportsFaceAr) {
                FaceArRenderTargetProvider(
                    get(),
                    get(),
                    get(),
                    get(named("maxFacesSupported"))
                )
            } else {
                MediaResolutionManager(
                    get(),
                    get(),
                    get()
                )
            }
        }
        single<Initializable> {
            val performance = get<PerformanceSource>().performanceClass
            val licenseSupportsFaceAr = get<Boolean>(named("licenseSupportsFaceAR"))
            if (performance.hasEffects() && licenseSupportsFaceAr) {
                EffectPlayerConverter.createFaceArEngine(
                    get(),
                    get(named("fenriroToken"))
                )
            } else {
                DefaultInitializer()
            }
        }
    }

    fun getModule(): Module {
        return moduleDefinition
    }
}
