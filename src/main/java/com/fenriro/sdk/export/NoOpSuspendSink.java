/*
 * SuspendSink that accepts each exported video and discards it.
 */
package com.fenriro.sdk.export;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * A {@link SuspendSink} which does nothing
 */
public final class NoOpSuspendSink implements SuspendSink {

    @Override
    public Object write(ExportedVideo result, Continuation<? super Unit> continuation) {
        // Returning Unit directly rather than COROUTINE_SUSPENDED makes the suspend call complete
        // at once without ever resuming the continuation.
        return Unit.INSTANCE;
    }
}
