/*
 * Exposes SDK-wide native operations as static methods on CppProxy, covering versions,
 * initialization with resource paths and a client token, release, logging, diagnostics, and
 * hardware, CPU and GL queries. The interface declares no methods. The proxy's instance part
 * therefore carries only the handle, the destroyed flag and the destroy path. Every other call is
 * static and needs no instance, so these functions can be used before any object exists.
 */
package com.fenriro.sdk.recognizer;

import androidx.annotation.Keep;

import com.fenriro.sdk.utils.HardwareClass;
import com.fenriro.sdk.utils.LogRecordCallback;
import com.fenriro.sdk.utils.SeverityLevel;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * API to manage SDK functions
 */
@Keep
public interface UtilityManager {
    @Keep
    public static final class CppProxy implements UtilityManager
    {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private final long nativeRef;

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // Only the first caller flips the flag and releases the handle.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            this._djinni_private_destroy();
            super.finalize();
        }

        public static native String getFenriroSdkVersionString();

        public static native int getFenriroSdkVersion();

        /**
         * UtilityManagerInitializer.initialize forwards its arguments here unchanged.
         */
        public static native void initialize(ArrayList<String> resourcePaths, String clientToken);

        public static native void release();

        public static native void setLogLevel(SeverityLevel logLevel);

        public static native void setLogRecordCallback(LogRecordCallback logCallback, SeverityLevel logLevel);

        public static native void diagnosticCrash();

        public static native String cpuEnv();

        public static native void loadGlFunctions();

        public static native HardwareClass getHardwareClass();
    }
}
