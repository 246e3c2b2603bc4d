package com.fenriro.sdk.di4

import com.fenriro.sdk.core.data.CacheDirectoryProvider
import com.fenriro.sdk.veui.data.EditorStorage

/**
 * Provides the [EditorStorage] as the [CacheDirectoryProvider]
 */
object LicenseDataDefinition : Function2<x.b.c.m.a, x.b.c.j.a, CacheDirectoryProvider> {
    override fun invoke(p1: x.b.c.m.a, p2: x.b.c.j.a): CacheDirectoryProvider {
        // The EditorStorage obtained here is returned as is, typed as CacheDirectoryProvider.
        return p1.a<EditorStorage>(EditorStorage::class, null, null)
    }
}
