/*
 * Registers a definition that needs nothing from the scope to produce an IdResolver.
 */
package com.fenriro.sdk.di4

import com.fenriro.sdk.editor.model.IdResolver
import com.fenriro.sdk.editor.model.StringColorGenerator

/**
 * Provides [StringColorGenerator] as the [IdResolver]
 */
object DefaultStateDefinition : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, IdResolver> {
    /**
     * The explicit IdResolver return type widens StringColorGenerator so callers see only the
     * interface.
     */
    override fun invoke(p1: org.koin.core.scope.Scope, p2: org.koin.core.parameter.ParametersHolder): IdResolver = StringColorGenerator()
}
