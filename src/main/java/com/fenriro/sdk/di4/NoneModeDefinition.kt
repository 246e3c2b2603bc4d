/*
 * Supplies the constant ExtensionMode.NONE regardless of scope or parameters.
 */
package com.fenriro.sdk.di4

import com.fenriro.sdk.editor.model.ExtensionMode

/**
 * Provides [ExtensionMode.NONE]
 */
object NoneModeDefinition : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, ExtensionMode> {
    /**
     * Enum constant, so every call returns the same value.
     */
    override fun invoke(p1: org.koin.core.scope.Scope, p2: org.koin.core.parameter.ParametersHolder) = ExtensionMode.NONE
}
