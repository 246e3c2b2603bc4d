/*
 * Exposes one debug call, which sets an autotest configuration string. CppProxy implements it by
 * forwarding the call to a native object identified by a long handle. The proxy rejects a zero
 * handle and releases the native object at most once, through _djinni_private_destroy or when the
 * proxy is finalized.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface DebugInterface {
    public void setAutotestConfig(String autotestConfig);

    @Keep
    final static class CppProxy implements DebugInterface {
        private final long nativeRef;

        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            if (nativeRef == 0L)
                throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy() {
            // getAndSet returns the old flag, so repeated or concurrent calls reach nativeDestroy
            // only once.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        @Override
        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void setAutotestConfig(String autotestConfig) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setAutotestConfig(this.nativeRef, autotestConfig);
        }

        private native void nativeDestroy(long nativeRef);

        private native void native_setAutotestConfig(long _nativeRef, String autotestConfig);
    }
}
