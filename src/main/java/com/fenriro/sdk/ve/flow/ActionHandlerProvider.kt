/*
 * Defers resolving the video action handler until this function is called, using the qualifier and
 * parameters fixed at construction.
 */
package com.fenriro.sdk.ve.flow

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ActionHandlerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> VideoActionHandler {

    // Resolves the handler from the root scope of the dependency container
    override fun invoke(): VideoActionHandler {
        // Nothing is cached, so every call repeats the lookup.
        return callbacks.getKoin().get(VideoActionHandler::class, qualifier, parameters)
    }
}
