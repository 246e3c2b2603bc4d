package com.fenriro.sdk.di4

import com.fenriro.sdk.decode.Equalizer
import com.fenriro.sdk.decode.FFmpegExecutor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The Equalizer needs an FFmpegExecutor that the scope can already resolve.
 */
object EffectFactoryDefinition : (Scope, DefinitionParameters) -> Equalizer {
    override fun invoke(scope: Scope, params: DefinitionParameters): Equalizer =
        Equalizer(scope.get<FFmpegExecutor>())
}
