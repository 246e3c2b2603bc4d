/*
 * Wraps the scope's EditorStorage in a new EditorStorageProvider and exposes it as
 * StorageProvider.
 */
package com.fenriro.sdk.di4

import com.fenriro.sdk.core.data.StorageProvider
import com.fenriro.sdk.veui.data.EditorStorage
import com.fenriro.sdk.veui.data.EditorStorageProvider

/**
 * Provides [EditorStorageProvider] built on the [EditorStorage]
 */
object StorageProviderDefinition : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, StorageProvider> {
    /**
     * Each invocation creates a fresh wrapper around whatever EditorStorage instance the scope
     * returns.
     */
    override fun invoke(p1: org.koin.core.scope.Scope, p2: org.koin.core.parameter.ParametersHolder): StorageProvider =
        EditorStorageProvider(p1.get<EditorStorage>())
}
