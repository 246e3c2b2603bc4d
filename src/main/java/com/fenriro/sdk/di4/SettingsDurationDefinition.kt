/*
 * Exposes the slideshow source video duration in milliseconds from the scope's EditorConfig as a
 * standalone Long.
 */
package com.fenriro.sdk.di4

import com.fenriro.sdk.veui.data.EditorConfig

/**
 * Provides slideShowSourceVideoDurationMs of [EditorConfig]
 */
object SettingsDurationDefinition : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, Long> {
    /**
     * Read on each invocation of this definition.
     */
    override fun invoke(p1: org.koin.core.scope.Scope, p2: org.koin.core.parameter.ParametersHolder): Long =
        p1.get<EditorConfig>().slideShowSourceVideoDurationMs
}
