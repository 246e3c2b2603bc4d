/*
 * Drives a native object through one operation, process, which takes a mock name string. CppProxy
 * holds a non-zero native handle and forwards process with it, and it frees the native object at
 * most once, on explicit destroy or on finalization.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.fenriro.sdk.spal.FramesProvider;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep

public interface PushFrameMocker {
    void process(@NonNull String mockName);

    @Keep
    final class CppProxy implements PushFrameMocker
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
            // getAndSet lets only the first caller reach nativeDestroy, so an explicit destroy
            // followed by finalize frees the native object once.
            if (!this.destroyed.getAndSet(true)) {
                nativeDestroy(this.nativeRef);
            }
        }
        @Override
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        /**
         * Native factory that takes the EffectPlayer and FramesProvider; proxies come from here
         * because the constructor is private.
         */
        public static native PushFrameMocker create(@NonNull EffectPlayer player, @NonNull FramesProvider framesProvider);

        @Override
        public void process(@NonNull String mockName)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_process(this.nativeRef, mockName);
        }
        private native void native_process(long _nativeRef, String mockName);
    }
}
