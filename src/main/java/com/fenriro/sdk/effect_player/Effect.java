/*
 * Exposes a loaded effect: calling a named JS method with a parameter string, resetting it, and
 * reading its URL. CppProxy implements each call by forwarding it with its long handle to a
 * matching native method. The proxy rejects a zero handle and frees the native object once, on the
 * first _djinni_private_destroy call or at finalization. Each method first asserts that the proxy
 * has not been destroyed.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface Effect {
    public void callJsMethod(String functionName, String paramss);

    public void reset();

    public String url();

    @Keep
    final static class CppProxy implements Effect
    {
        private final long nativeRef;

        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy()
        {
            // getAndSet returns the previous flag, so only the first call reaches nativeDestroy,
            // whether it comes from user code or from finalize.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void callJsMethod(String functionName, String paramss)
        {
            // This check, like those in reset and url, runs only when the VM has assertions
            // enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_callJsMethod(this.nativeRef, functionName, paramss);
        }
        private native void native_callJsMethod(long _nativeRef, String functionName, String paramss);

        @Override
        public void reset()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_reset(this.nativeRef);
        }
        private native void native_reset(long _nativeRef);

        @Override
        public String url()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The string is returned exactly as native code produced it.
            return native_url(this.nativeRef);
        }
        private native String native_url(long _nativeRef);

        private native void nativeDestroy(long nativeRef);
    }
}
