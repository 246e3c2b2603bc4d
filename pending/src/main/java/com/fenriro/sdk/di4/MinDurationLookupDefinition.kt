package com.fenriro.sdk.di4

import com.fenriro.sdk.core.data.MediaStoreGallery
import com.fenriro.sdk.core.media.source.PageSource

/**
 * Provides the [MediaStoreGallery] as the [PageSource]
 */
object MinDurationLookupDefinition : Function2<x.b.c.m.a, x.b.c.j.a, PageSource> {
    /**
     * Returns the MediaStoreGallery unchanged, typed as PageSource; nothing new is constructed
     * here.
     */
    override fun invoke(p1: x.b.c.m.a, p2: x.b.c.j.a) =
        p1.a<MediaStoreGallery>(MediaStoreGallery::class, null, null)
}
