package com.fenriro.sdk.di4

import com.fenriro.sdk.k.n.palette.ColorPalette
import com.fenriro.sdk.veui.ui.IndexSelector
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * A ColorPalette is returned wherever an IndexSelector is requested.
 */
object EditorStateSingleton : (Scope, DefinitionParameters) -> IndexSelector {
    override fun invoke(scope: Scope, params: DefinitionParameters): IndexSelector =
        ColorPalette()
}
