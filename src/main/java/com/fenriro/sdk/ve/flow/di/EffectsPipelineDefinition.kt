/*
 * Builds a CameraAREffectHandler from the camera API, the context, and mask settings from
 * CameraConfig. The other inputs are an effects repository, two ordering providers, an IO
 * dispatcher and an effect filter, all taken from the scope.
 */
package com.fenriro.sdk.ve.flow.di

import android.content.Context
import com.fenriro.android.sdk.camera.CameraApi
import com.fenriro.sdk.ar.handler.CameraAREffectHandler
import com.fenriro.sdk.ar.handler.CameraConfig
import com.fenriro.sdk.core.data.StringListProvider
import com.fenriro.sdk.core.media.EffectFilter
import com.fenriro.sdk.effects.repository.ArEffectsRepositoryProvider
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.qualifier
import org.koin.core.scope.Scope

internal object EffectsPipelineDefinition : Function2<Scope, ParametersHolder, CameraAREffectHandler> {

    override fun invoke(scope: Scope, paramsHolder: ParametersHolder): CameraAREffectHandler {
        val config = scope.get<CameraConfig>()
        val pipeline = scope.get<CameraApi>()
        val context = scope.get<Context>()
        // Mask beauty and the masks asset path come from whatever CameraConfig the scope supplies,
        // so that binding decides the handler's mask setup.
        val maskBeauty = config.fenriroMaskBeauty
        val masksAssetsPath = config.fenriroMasksAssetsPath
        // The repository is not bound directly; the scope yields a provider, and its provide()
        // result is what the handler receives.
        val effectsRepository = scope.get<ArEffectsRepositoryProvider>().provide()
        // Both providers share the StringListProvider type and are told apart only by these
        // qualifier names, which must match their registrations.
        val effectsColorFilterOrderProvider =
            scope.get<StringListProvider>(qualifier("colorFilterOrderProvider"))
        val effectsMaskOrderProvider =
            scope.get<StringListProvider>(qualifier("maskOrderProvider"))
        val ioDispatcher = scope.get<CoroutineDispatcher>(qualifier("ioDispatcher"))
        val effectFilter = scope.get<EffectFilter>()
        // Arguments are positional, so their order must follow the constructor's parameter order
        // exactly.
        return CameraAREffectHandler(
            context,
            pipeline,
            masksAssetsPath,
            maskBeauty,
            effectsRepository,
            ioDispatcher,
            effectsColorFilterOrderProvider,
            effectsMaskOrderProvider,
            effectFilter
        )
    }
}
