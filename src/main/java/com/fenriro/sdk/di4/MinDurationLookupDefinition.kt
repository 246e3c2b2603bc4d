/*
 * Aliases PageSource to the scope's MediaStoreGallery, so that type must implement PageSource.
 */
package com.fenriro.sdk.di4

import com.fenriro.sdk.core.data.MediaStoreGallery
import com.fenriro.sdk.core.media.source.PageSource

/**
 * Provides the [MediaStoreGallery] as the [PageSource]
 */
object MinDurationLookupDefinition : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, PageSource> {
    /**
     * Returns the resolved gallery itself; nothing new is constructed.
     */
    override fun invoke(p1: org.koin.core.scope.Scope, p2: org.koin.core.parameter.ParametersHolder) =
        p1.get<MediaStoreGallery>()
}
