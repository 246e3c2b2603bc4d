package com.fenriro.sdk.ve.flow

import android.content.ComponentCallbacks
import com.fenriro.sdk.core.media.ImageLoader

/**
 * Nothing is cached here, so the lookup runs again on every call. Null qualifier and parameters
 * are passed through unchanged.
 */
class ServiceProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: x.b.c.k.a?,
    private val parameters: (() -> x.b.c.i.a)?
) : () -> ImageLoader {

    // Resolves the loader from the root scope of the dependency container
    override fun invoke(): ImageLoader {
        return x.b.a.b.a.a.a(callbacks).c().c().a(ImageLoader::class, qualifier, parameters)
    }
}
