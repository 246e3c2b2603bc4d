/*
 * Koin definition that builds a new ColorPalette as the IndexSelector on each invocation, without
 * reading the scope or parameters.
 */
package com.fenriro.sdk.di4

import com.fenriro.sdk.k.n.palette.ColorPalette
import com.fenriro.sdk.veui.ui.IndexSelector
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object EditorStateSingleton : (Scope, ParametersHolder) -> IndexSelector {
    override fun invoke(scope: Scope, params: ParametersHolder): IndexSelector =
        ColorPalette()
}
