/*
 * Declares a camera that can be switched on or off and whose projection settings are read and
 * written as one CameraParameters value, plus a proxy forwarding these calls to a native object.
 * The proxy asserts it has not been destroyed before each call and releases its native object at
 * most once, guarded by an atomic flag. Because CameraParameters is immutable, changing one
 * setting means reading the parameters, building a new object and passing it to setParameters.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface Camera {

    @NonNull
    CameraParameters getParameters();

    void setActive(boolean value);

    void setParameters(@NonNull CameraParameters params);

    boolean isActive();

    @Keep
    final class CppProxy implements Camera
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
            // Only the first of any number of destroy calls sees false and frees the native
            // object.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @NonNull
        @Override
        public CameraParameters getParameters()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getParameters(this.nativeRef);
        }
        private native CameraParameters native_getParameters(long _nativeRef);

        /**
         * The interface names this parameter value; the proxy calls it active and forwards it
         * unchanged.
         */
        @Override
        public void setActive(boolean active)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setActive(this.nativeRef, active);
        }
        private native void native_setActive(long _nativeRef, boolean active);

        /**
         * Replaces all six camera settings at once; there is no setter for a single field.
         */
        @Override
        public void setParameters(@NonNull CameraParameters params)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setParameters(this.nativeRef, params);
        }
        private native void native_setParameters(long _nativeRef, CameraParameters params);

        @Override
        public boolean isActive()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isActive(this.nativeRef);
        }
        private native boolean native_isActive(long _nativeRef);
    }
}
