/*
 * Token fetch taking a Kotlin coroutine Continuation, so callers use it as a suspending call.
 */
package com.fenriro.sdk.res.strings.token;

import kotlin.coroutines.Continuation;

public interface TokenFetcher {
    /**
     * Fetch actual token somehow.
     */
    Object fetchToken(Continuation<Object> continuation);
}
