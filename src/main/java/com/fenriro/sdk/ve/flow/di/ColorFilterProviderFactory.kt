/*
 * Assembles an EditorAREffectHandler from Koin bindings. CameraConfig supplies the default effect
 * name, the effects repository comes from the provider's provide call, and two StringListProvider
 * instances are told apart only by their qualifiers.
 */
package com.fenriro.sdk.ve.flow.di

import android.content.Context
import com.fenriro.sdk.ar.handler.CameraConfig
import com.fenriro.sdk.core.data.StringListProvider
import com.fenriro.sdk.editor.model.IdResolver
import com.fenriro.sdk.effects.repository.ArEffectsRepositoryProvider
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder as a

internal object ColorFilterProviderFactory {
    fun create(scope: Scope, params: a): EditorAREffectHandler {
        // Resolved once up front because only its fenriroMaskBeauty field is used.
        val cameraConfig = scope.get<CameraConfig>()

        return EditorAREffectHandler(
            context = scope.get<Context>(),
            effectType = 1000,
            defaultEffectName = cameraConfig.fenriroMaskBeauty,
            arEffectsRepository = scope.get<ArEffectsRepositoryProvider>().provide(),
            colorFilterOrderProvider = scope.get<StringListProvider>(named("colorFilterOrderProvider")),
            maskOrderProvider = scope.get<StringListProvider>(named("maskOrderProvider")),
            colorGenerator = scope.get<IdResolver>()
        )
    }
}
