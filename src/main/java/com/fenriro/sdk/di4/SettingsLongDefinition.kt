/*
 * Publishes EditorConfig's trimmer minimum source video duration, in milliseconds, as a standalone
 * Long definition.
 */
package com.fenriro.sdk.di4

import com.fenriro.sdk.veui.data.EditorConfig

/**
 * Provides trimmerMinSourceVideoDurationMs of [EditorConfig]
 */
object SettingsLongDefinition : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, Long> {
    /**
     * Read from the config at each invocation.
     */
    override fun invoke(p1: org.koin.core.scope.Scope, p2: org.koin.core.parameter.ParametersHolder): Long =
        p1.get<EditorConfig>().trimmerMinSourceVideoDurationMs
}
