/*
 * Lets Java read and change a native LUT component: a file path, a float weight and a reload
 * request, each forwarded by CppProxy with its stored native handle. Nothing is cached on the Java
 * side, so every getter asks native code afresh. All methods share the destroyed flag, which marks
 * the handle as released after the single nativeDestroy call.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * WeightedLut applies a LUT texture with a given weight.
*/

@Keep
public interface WeightedLut {
    /** Gets LUT texture path */
    String getFile();
    /** Sets LUT texture path  */
    void setFile(String file);

    /** Reloads LUT texture from the file  */
    void reload();

    /** Gets LUT weight */
    float getWeight();
    /** Sets LUT weight. */
    void setWeight(float weight);

    /** This class is an internal detail of the API. You should not be instantiating it. */
    @Keep
    final class CppProxy implements WeightedLut
    {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Nonzero from construction onward; being final, it stays the same handle until destroy.
         */
        private final long nativeRef;

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // Only the first change from false to true frees the native object; a second explicit
            // call or the later finalize does nothing.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public String getFile()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getFile(this.nativeRef);
        }
        private native String native_getFile(long nativeRef);

        @Override
        public float getWeight()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getWeight(this.nativeRef);
        }
        private native float native_getWeight(long nativeRef);

        @Override
        public void reload()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Per the interface, this reads the LUT texture again from its file path; no path is
            // passed here.
            native_reload(this.nativeRef);
        }
        private native void native_reload(long nativeRef);

        @Override
        public void setFile(String file)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setFile(this.nativeRef, file);
        }
        private native void native_setFile(long nativeRef, String file);

        @Override
        public void setWeight(float weight)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The Java side does no range check on weight before forwarding it.
            native_setWeight(this.nativeRef, weight);
        }
        private native void native_setWeight(long nativeRef, float weight);
    }
}
