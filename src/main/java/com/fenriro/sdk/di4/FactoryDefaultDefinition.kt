/*
 * Each invocation constructs its own EffectDispatcher, needing nothing from the scope.
 */
package com.fenriro.sdk.di4

import com.fenriro.sdk.veui.data.EffectDispatcher
import com.fenriro.sdk.veui.data.ObjectEffectHandler

/**
 * Provides a new [EffectDispatcher] as the [ObjectEffectHandler]
 */
internal object FactoryDefaultDefinition : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, ObjectEffectHandler> {
    /**
     * The inferred return type is EffectDispatcher, a subtype accepted by the ObjectEffectHandler
     * signature.
     */
    override fun invoke(p1: org.koin.core.scope.Scope, p2: org.koin.core.parameter.ParametersHolder) = EffectDispatcher()
}
