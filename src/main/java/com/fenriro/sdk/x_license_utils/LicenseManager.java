/*
 * Wraps a native license object. create(token) and instance() return a proxy that holds a native
 * handle, and getJson and isExpired pass that handle to native code. The handle is released
 * through _djinni_private_destroy, which is called explicitly or from finalize, and the proxy must
 * not be used after that.
 */
package com.fenriro.sdk.x_license_utils;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wrapper around a native license.
 */
@Keep
public interface LicenseManager {

    /**
     * Returns the license json
     */
    String getJson();

    /**
     * Returns true if license is expired. False in other cases
     */
    boolean isExpired();

    @Keep
    public static final class CppProxy implements LicenseManager
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // The atomic flag makes nativeDestroy run once; a second call, from code or from the
            // finalizer, does nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }
        @Override
        public String getJson()
        {
            // This guard runs only when JVM assertions are enabled; otherwise the call goes
            // straight to native code.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getJson(this.nativeRef);
        }
        private native String native_getJson(long _nativeRef);

        @Override
        public boolean isExpired()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isExpired(this.nativeRef);
        }
        private native boolean native_isExpired(long _nativeRef);

        public static native LicenseManager instance();

        public static native LicenseManager create(String token);

    }
}
