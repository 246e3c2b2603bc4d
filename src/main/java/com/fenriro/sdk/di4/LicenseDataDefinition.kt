/*
 * Aliases CacheDirectoryProvider to whatever instance the scope returns for EditorStorage, which
 * must implement that interface.
 */
package com.fenriro.sdk.di4

import com.fenriro.sdk.core.data.CacheDirectoryProvider
import com.fenriro.sdk.veui.data.EditorStorage

/**
 * Provides the [EditorStorage] as the [CacheDirectoryProvider]
 */
object LicenseDataDefinition : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, CacheDirectoryProvider> {
    override fun invoke(p1: org.koin.core.scope.Scope, p2: org.koin.core.parameter.ParametersHolder): CacheDirectoryProvider {
        // No new object is built; lifetime follows the EditorStorage definition.
        return p1.get<EditorStorage>()
    }
}
