/*
 * Koin definition that wraps the scope's FFmpegExecutor in a new Equalizer; it fails if no
 * executor is registered.
 */
package com.fenriro.sdk.di4

import com.fenriro.sdk.decode.Equalizer
import com.fenriro.sdk.decode.FFmpegExecutor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object EffectFactoryDefinition : (Scope, ParametersHolder) -> Equalizer {
    override fun invoke(scope: Scope, params: ParametersHolder): Equalizer =
        Equalizer(scope.get<FFmpegExecutor>())
}
