/*
 * Reports license expiry and a JSON status string, both computed in native code. The static native
 * create, which takes a license path, and instance both return a CppProxy bound to a native
 * handle. Each call forwards that handle to a private native method. The handle is freed at most
 * once, by explicit destroy or by finalization.
 */
package com.fenriro.sdk.license_utils;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provides access to license methods
*/
@Keep
public interface LicenseManager {
    /**
     * Returns true if license is expired
    */
    boolean isExpired();
    /**
     * Returns JSON string with information about license status
    */
    String getJson();

    @Keep
    static final class CppProxy implements LicenseManager
    {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;
        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected at construction, so every later native call gets a nonzero
            // reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public static native LicenseManager create(String licensePath);
        public static native LicenseManager instance();

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // When destroy and finalize overlap or destroy is repeated, only the caller that flips
            // the flag first calls nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }
        @Override
        public boolean isExpired()
        {
            // Java asserts run only when assertions are enabled. When they are off, this check is
            // skipped and the handle goes straight to native code.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isExpired(this.nativeRef);
        }
        private native boolean native_isExpired(long _nativeRef);

        @Override
        public String getJson()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getJson(this.nativeRef);
        }
        private native String native_getJson(long _nativeRef);
    }
}
