/*
 * Implements the surface lock as a one-permit semaphore: lock takes the permit, blocking while it
 * is held, and unlock returns it.
 */
package com.fenriro.sdk.ve.media;

import java.util.concurrent.Semaphore;

public final class SemaphoreLock implements SurfaceRenderTarget.SurfaceLock {
    private final Semaphore semaphore = new Semaphore(1);

    @Override
    public void lock() {
        try {
            semaphore.acquire();
        } catch (Throwable e) {
            // An interrupt while waiting comes out unchecked as the original InterruptedException.
            throw sneakyThrow(e);
        }
    }

    @Override
    public void unlock() {
        // Release has no owner check, so any thread may unlock, and an extra unlock adds a second
        // permit.
        semaphore.release();
    }

    // Rethrows the original exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
