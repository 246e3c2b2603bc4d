/*
 * Builds the EffectFilter as an EffectFilterImpl from the scope's Context, the file cache manager
 * and the effects directory path.
 */
package com.fenriro.sdk.ve.flow.di

import android.content.Context
import com.fenriro.sdk.assets.EffectsResourceManager
import com.fenriro.sdk.core.media.EffectFilter
import com.fenriro.sdk.core.media.FileCacheManager
import com.fenriro.sdk.ve.flow.EffectFilterImpl
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder as a

internal object EffectsFactory {
    fun create(scope: Scope, params: a): EffectFilter {
        return EffectFilterImpl(
            context = scope.get<Context>(),
            effectsPath = scope.get<EffectsResourceManager>().effectsDir.path,
            fileCacheManager = scope.get<FileCacheManager>()
        )
    }
}
