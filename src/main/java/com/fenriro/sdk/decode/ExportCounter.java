/*
 * Holds one process-wide AtomicInteger and exposes it through a static getter.
 */
package com.fenriro.sdk.decode;

import java.util.concurrent.atomic.AtomicInteger;

public final class ExportCounter {
    private static final AtomicInteger counter = new AtomicInteger(0);

    public static final AtomicInteger getCounter() {
        return counter;
    }
}
