/*
 * Koin definition that answers every ScaleMode request with FIT_SCREEN_HEIGHT, reading neither the
 * scope nor the parameters.
 */
package com.fenriro.sdk.di4

import com.fenriro.sdk.player.ScaleMode
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object EditorScaleTypeFactory : (Scope, ParametersHolder) -> ScaleMode {
    override fun invoke(scope: Scope, params: ParametersHolder): ScaleMode =
        ScaleMode.FIT_SCREEN_HEIGHT
}
