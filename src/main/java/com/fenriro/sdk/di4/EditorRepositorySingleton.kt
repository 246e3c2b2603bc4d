/*
 * Koin definition that resolves EffectsProvider to a new SystemFontProvider on each call, ignoring
 * scope and parameters.
 */
package com.fenriro.sdk.di4

import com.fenriro.sdk.k.n.palette.SystemFontProvider
import com.fenriro.sdk.veui.ui.EffectsProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object EditorRepositorySingleton : (Scope, ParametersHolder) -> EffectsProvider {
    override fun invoke(scope: Scope, params: ParametersHolder): EffectsProvider =
        SystemFontProvider()
}
