/*
 * Exposes a native license event call and a holder for a native object handle, which is released
 * by an explicit destroy call or by finalization.
 */
package com.fenriro.sdk.x_license_utils;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Informer module.
 */
@Keep
public interface Informer {

    @Keep
    public static final class CppProxy implements Informer
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected, so every proxy holds a nonzero native reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        /**
         * Sends a custom event
         */
        static public native void sendEvent(LicenseManager license, String name, String params);

        public void _djinni_private_destroy()
        {
            // getAndSet makes the native release run at most once, even if an explicit call and
            // finalize() race.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }
    }
}
