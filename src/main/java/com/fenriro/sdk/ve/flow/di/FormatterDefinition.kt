/*
 * Koin definition that satisfies CameraModeSource with a new TitledImageOptions, ignoring both the
 * scope and the supplied parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ar.handler.CameraModeSource
import com.fenriro.sdk.ve.flow.capture.TitledImageOptions
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FormatterDefinition : Function2<Scope, ParametersHolder, CameraModeSource> {

    override fun invoke(p1: Scope, p2: ParametersHolder): CameraModeSource {
        return TitledImageOptions()
    }
}
