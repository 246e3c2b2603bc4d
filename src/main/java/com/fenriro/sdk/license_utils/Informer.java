/*
 * Declares a method-less interface whose CppProxy owns a native handle that is released at most
 * once, either by _djinni_private_destroy or by finalization. A static native sendEvent hands a
 * LicenseManager, an event name and a value to native code.
 */
package com.fenriro.sdk.license_utils;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface Informer {

    @Keep
    static final class CppProxy implements Informer
    {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;
        private CppProxy(long nativeRef)
        {
            // A zero handle is refused, so nativeRef is nonzero for the proxy's whole life.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet reads and sets the flag atomically, so only the first destroy call frees
            // the native object.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        /* sends updated event into LicenseManager */
        public static native void sendEvent(LicenseManager manager, String eventName, String eventValue);

    }
}
