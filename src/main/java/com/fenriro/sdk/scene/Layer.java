/*
 * Wraps a native layer holding a name, an active flag and a morphing flag, each with its own
 * getter and setter. The nested CppProxy stores only a native handle and a released flag, and each
 * method passes the handle to a private native method of the same shape. New layers come from the
 * static create, and release runs once, either explicitly or from the finalizer.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface Layer {
    public abstract String getName();
    public abstract void setName(String value);

    public abstract void setActive(boolean value);
    public abstract boolean isActive();

    public abstract void enableMorphing(boolean value);
    public abstract boolean isMorphingEnabled();

    @Keep
    static final class CppProxy implements Layer
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused here, so each proxy that exists carries a non-zero one.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            // Reuses the once-only release, so the finalizer does nothing more if the owner
            // already released the layer.
            _djinni_private_destroy();
            super.finalize();
        }

        /**
         * Static and native: the new Layer is built on the native side from the given name and
         * returned as an object, since the private constructor is not open to callers.
         */
        public static native Layer create(String name);

        @Override
        public String getName()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getName(this.nativeRef);
        }
        private native String native_getName(long _nativeRef);

        @Override
        public void setName(String value)
        {
            // The name string goes to native code unchanged; Java makes no null or empty check.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setName(this.nativeRef, value);
        }
        private native void native_setName(long _nativeRef, String value);

        @Override
        public void setActive(boolean value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setActive(this.nativeRef, value);
        }
        private native void native_setActive(long _nativeRef, boolean value);

        @Override
        public boolean isActive()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isActive(this.nativeRef);
        }
        private native boolean native_isActive(long _nativeRef);

        @Override
        public void enableMorphing(boolean value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_enableMorphing(this.nativeRef, value);
        }
        private native void native_enableMorphing(long _nativeRef, boolean value);

        @Override
        public boolean isMorphingEnabled()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isMorphingEnabled(this.nativeRef);
        }
        private native boolean native_isMorphingEnabled(long _nativeRef);
    }
}
