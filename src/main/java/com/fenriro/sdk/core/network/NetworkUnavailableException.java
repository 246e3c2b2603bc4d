package com.fenriro.sdk.core.network;

import java.io.IOException;

/**
 * Simple {@link IOException} to indicate network is unavailable
 */
public final class NetworkUnavailableException extends IOException {
    /**
     * Always carries the same fixed message and no cause, so callers should tell this case apart
     * by type rather than by text.
     */
    public NetworkUnavailableException() {
        super("Network unavailable");
    }
}
