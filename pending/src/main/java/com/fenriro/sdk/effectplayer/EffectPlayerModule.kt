package com.fenriro.sdk.effectplayer

import com.fenriro.sdk.core.DefaultInitializer
import com.fenriro.sdk.core.DefaultRenderTargetProvider
import com.fenriro.sdk.core.Initializable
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

    private val moduleDefinition = module {
        // override = true replaces any earlier definition of this type. As a single, the choice is
        // made once, on first resolution.
        single<RenderTargetProvider>(override = true) {
            val performance = get<PerformanceSource>().performance
            val licenseSupportsFaceAr = get<Boolean>(named("licenseSupportsFaceAR"))
            // The same check guards the Initializable below, so the render target and the
            // initializer are both Face AR or both default.
            if (hasEffects(performance) && licenseSupportsFaceAr) {
                FaceArRenderTargetProvider(
                    get(),
                    get(),
                    get(),
                    get(named("maxFacesSupported"))
                )
            } else {
                DefaultRenderTargetProvider(
                    get(),
                    get(),
                    get()
                )
            }
        }
        single<Initializable>(override = true) {
            val performance = get<PerformanceSource>().performance
            val licenseSupportsFaceAr = get<Boolean>(named("licenseSupportsFaceAR"))
            if (hasEffects(performance) && licenseSupportsFaceAr) {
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
