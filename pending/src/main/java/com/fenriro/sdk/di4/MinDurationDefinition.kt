package com.fenriro.sdk.di4

import android.content.Context
import com.fenriro.sdk.core.data.MediaStoreGallery

/**
 * Default state for mediaStoreGallery
 */
object MinDurationDefinition : Function2<x.b.c.m.a, x.b.c.j.a, MediaStoreGallery> {
    override fun invoke(p1: x.b.c.m.a, p2: x.b.c.j.a) = MediaStoreGallery(
        context = p1.a<Context>(Context::class, null, null),
        minVideoSourceDuration = p1.a<Long>(
            Long::class, x.b.c.k.b("minVideoSourceDuration"), null
        ).toLong(),
    )
}
