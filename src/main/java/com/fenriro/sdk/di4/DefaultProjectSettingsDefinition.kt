/*
 * Supplies an EditorConfig built entirely from its constructor defaults.
 */
package com.fenriro.sdk.di4

import com.fenriro.sdk.veui.data.EditorConfig

/**
 * Provides [EditorConfig] with default values
 */
object DefaultProjectSettingsDefinition : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, EditorConfig> {
    /**
     * Neither argument is read, so every call yields a new default config.
     */
    override fun invoke(p1: org.koin.core.scope.Scope, p2: org.koin.core.parameter.ParametersHolder) = EditorConfig()
}
