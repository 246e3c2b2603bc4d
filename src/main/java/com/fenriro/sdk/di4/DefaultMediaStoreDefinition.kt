/*
 * Binds a new EnabledFlag to the Validatable type for Koin.
 */
package com.fenriro.sdk.di4

import com.fenriro.sdk.config.EnabledFlag
import com.fenriro.sdk.core.data.Validatable

/**
 * Provides [EnabledFlag] as the [Validatable]
 */
object DefaultMediaStoreDefinition : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, Validatable> {
    /**
     * Reads neither scope nor parameters; returns a fresh EnabledFlag per call.
     */
    override fun invoke(p1: org.koin.core.scope.Scope, p2: org.koin.core.parameter.ParametersHolder) = EnabledFlag()
}
