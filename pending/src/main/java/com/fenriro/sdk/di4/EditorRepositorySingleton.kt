package com.fenriro.sdk.di4

import com.fenriro.sdk.k.n.palette.SystemFontProvider
import com.fenriro.sdk.veui.ui.EffectsProvider
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * SystemFontProvider backs the EffectsProvider binding and needs nothing from the scope.
 */
object EditorRepositorySingleton : (Scope, DefinitionParameters) -> EffectsProvider {
    override fun invoke(scope: Scope, params: DefinitionParameters): EffectsProvider =
        SystemFontProvider()
}
