/*
 * IOException offered as one shared instance with a fixed message; the private constructor stops
 * any other instance being made.
 */
package com.fenriro.sdk.effects.util;

import java.io.IOException;

public final class NetworkUnavailableException extends IOException {
    /**
     * Its stack trace is captured when the class initializes, not where the exception is thrown.
     */
    public static final NetworkUnavailableException instance = new NetworkUnavailableException();

    private NetworkUnavailableException() {
        super("Network unavailable");
    }
}
