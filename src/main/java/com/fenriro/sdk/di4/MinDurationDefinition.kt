/*
 * Builds a MediaStoreGallery from the scope's Context and a Long bound under the name
 * minVideoSourceDuration.
 */
package com.fenriro.sdk.di4

import android.content.Context
import com.fenriro.sdk.core.data.MediaStoreGallery

/**
 * Default state for mediaStoreGallery
 */
object MinDurationDefinition : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, MediaStoreGallery> {
    /**
     * Koin throws on invocation if no Long carries that qualifier.
     */
    override fun invoke(p1: org.koin.core.scope.Scope, p2: org.koin.core.parameter.ParametersHolder) = MediaStoreGallery(
        context = p1.get<Context>(),
        minSourceVideoDuration = p1.get<Long>(org.koin.core.qualifier.named("minVideoSourceDuration")).toLong(),
    )
}
