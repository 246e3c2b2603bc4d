/*
 * Declares a face tracker that selects which face to follow by index and reports whether a face is
 * present, plus a proxy that forwards these calls to a native object through a handle. The proxy
 * asserts it is alive before each call and frees its native object at most once, either on an
 * explicit destroy or on finalize.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface FaceTracker
{
    /**
     * The index is a plain int with no bounds check on the Java side; hasFace reports presence
     * separately.
     */
    int getFaceIndex();
    void setFaceIndex(int value);

    boolean hasFace();

    @Keep
    final class CppProxy implements FaceTracker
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
            // Sets the flag and returns its old value in one step, so only the first destroy call
            // frees the native object.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public int getFaceIndex()
        {
            // The use-after-destroy check is an assert and only runs when Java assertions are
            // enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getFaceIndex(this.nativeRef);
        }
        private native int native_getFaceIndex(long _nativeRef);

        @Override
        public void setFaceIndex(int value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setFaceIndex(this.nativeRef, value);
        }
        private native void native_setFaceIndex(long _nativeRef, int value);

        @Override
        public boolean hasFace()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_hasFace(this.nativeRef);
        }
        private native boolean native_hasFace(long _nativeRef);
    }
}
