/*
 * Runs makeup transfer in native code: processPhoto takes a source image, a reference image and a
 * feature flag and returns a MakeupTransferOutput. The static native create yields a CppProxy
 * holding a native handle. processPhoto forwards to native_processPhoto with that handle
 * prepended. The handle is freed at most once, when _djinni_private_destroy or finalize runs
 * first.
 */
package com.fenriro.sdk.makeup_transfer;

import androidx.annotation.Keep;

import com.fenriro.sdk.types.FullImageData;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface MakeupTransfer {
    MakeupTransferOutput processPhoto(FullImageData sourceImage, FullImageData referenceImage, boolean with_all_features);

    @Keep
    static final class CppProxy implements MakeupTransfer
    {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;
        private CppProxy(long nativeRef)
        {
            // Construction fails on a zero handle, so a live proxy always carries a nonzero
            // reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public static native MakeupTransfer create();

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // The atomic swap returns the previous flag value, so a second destroy call does
            // nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }
        @Override
        public MakeupTransferOutput processPhoto(FullImageData sourceImage, FullImageData referenceImage, boolean with_all_features)
        {
            // This check takes effect only with assertions enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // All three arguments are passed through unchanged, in declared order.
            return native_processPhoto(this.nativeRef, sourceImage, referenceImage, with_all_features);
        }
        private native MakeupTransferOutput native_processPhoto(long _nativeRef, FullImageData sourceImage, FullImageData referenceImage, boolean with_all_features);
    }
}
