/*
 * Wraps a native named parameter that can hold an integer, a float, a string or a Vec3, each with
 * a getter and a setter. The nested CppProxy keeps only a native handle and a released flag, and
 * forwards every call, with the handle, to a private native method. New parameters come from the
 * static create with a name. Java does not track how the typed slots relate to each other, since
 * no value is stored on this side.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface Parameter {
    /**
     * The name is fixed at creation: the interface has getName but no setName.
     */
    public abstract String getName();
    public abstract Vec3 getVector3();
    public abstract int getInteger();
    /**
     * getReal and setReal use a 32-bit float, so a double such as 0.1 is rounded to the nearest
     * float, about 0.100000001, before it reaches native code.
     */
    public abstract float getReal();
    public abstract String getString();
    public abstract void setVector3(Vec3 value);
    public abstract void setInteger(int value);
    public abstract void setReal(float value);
    public abstract void setString(String value);

    @Keep
    static final class CppProxy implements Parameter
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Zero is refused, so each live proxy refers to a non-zero native handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // Only the first caller flips the flag and frees the native parameter; the finalizer's
            // later call then does nothing.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        /**
         * Static native factory taking only the name; this call passes no initial value.
         */
        public static native Parameter create(String name);

        @Override
        public String getName()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getName(this.nativeRef);
        }
        private native String native_getName(long _nativeRef);

        @Override
        public int getInteger()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getInteger(this.nativeRef);
        }
        private native int native_getInteger(long _nativeRef);

        @Override
        public Vec3 getVector3()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getVector3(this.nativeRef);
        }
        private native Vec3 native_getVector3(long _nativeRef);

        @Override
        public float getReal()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getReal(this.nativeRef);
        }
        private native float native_getReal(long _nativeRef);

        @Override
        public String getString()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getString(this.nativeRef);
        }
        private native String native_getString(long _nativeRef);

        @Override
        public void setInteger(int value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setInteger(this.nativeRef, value);
        }
        private native void native_setInteger(long _nativeRef, int value);

        @Override
        public void setReal(float value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setReal(this.nativeRef, value);
        }
        private native void native_setReal(long _nativeRef, float value);

        @Override
        public void setString(String value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setString(this.nativeRef, value);
        }
        private native void native_setString(long _nativeRef, String value);

        @Override
        public void setVector3(Vec3 value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The Vec3 object is passed as is; Java makes no copy before the native call.
            native_setVector3(this.nativeRef, value);
        }
        private native void native_setVector3(long _nativeRef, Vec3 value);
    }
}
