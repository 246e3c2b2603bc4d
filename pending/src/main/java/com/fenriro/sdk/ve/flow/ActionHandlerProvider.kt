package com.fenriro.sdk.ve.flow

import android.content.ComponentCallbacks

/**
 * Nothing is cached here, so the lookup runs again on every call. Null qualifier and parameters
 * are passed through unchanged.
 */
class ActionHandlerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: x.b.c.k.a?,
    private val parameters: (() -> x.b.c.i.a)?
) : () -> VideoActionHandler {

    // Resolves the handler from the root scope of the dependency container
    override fun invoke(): VideoActionHandler {
        return x.b.a.b.a.a.a(callbacks).c().c().a(VideoActionHandler::class, qualifier, parameters)
    }
}
