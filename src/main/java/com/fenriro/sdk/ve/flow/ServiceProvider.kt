/*
 * Defers resolving the image loader until this function is called, using the qualifier and
 * parameters fixed at construction.
 */
package com.fenriro.sdk.ve.flow

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import com.fenriro.sdk.core.media.ImageLoader

class ServiceProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> ImageLoader {

    // Resolves the loader from the root scope of the dependency container
    override fun invoke(): ImageLoader {
        // Nothing is cached here, so every call repeats the container lookup.
        return callbacks.getKoin().get(ImageLoader::class, qualifier, parameters)
    }
}
