/*
 * Declares a portrait matching API and CppProxy, which forwards each call to a native object
 * addressed by a long handle. A caller gets an instance from the static native create, then calls
 * blend with backend data, processPhoto for a list of indexed matches, or processPortrait with two
 * images, and releases it with _djinni_private_destroy. If that call is never made, finalize makes
 * it. The destroyed flag is shared by every method, and each method asserts on it before using the
 * handle.
 */
package com.fenriro.sdk.portrait_match;

import androidx.annotation.Keep;

import com.fenriro.sdk.types.FullImageData;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface PortraitMatch {
    public PortraitMatchOutput blend(PortraitMatchBackendData data, boolean czech, boolean insightFaceAlign);
    public ArrayList<PortraitMatchIndex> processPhoto(FullImageData data, int count);
    public PortraitMatchOutput processPortrait(FullImageData image1, FullImageData image2, float size);

    @Keep
    public static final class CppProxy implements PortraitMatch
    {
        /**
         * Set by the first destroy call; getAndSet makes the release happen at most once, even
         * under concurrent calls.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private final long nativeRef;

        private CppProxy(long nativeRef)
        {
            // Zero is refused, so every proxy instance holds a non-zero nativeRef.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet returns the old value, so only the call that flips false to true reaches
            // nativeDestroy; a finalizer run after an explicit destroy sees true and skips it.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            this._djinni_private_destroy();
            super.finalize();
        }

        public static native PortraitMatch create(String data);

        @Override
        public PortraitMatchOutput blend(PortraitMatchBackendData data, boolean czech, boolean insightFaceAlign)
        {
            // Runs only with assertions enabled; otherwise the stored handle goes straight to
            // native code.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_blend(this.nativeRef, data, czech, insightFaceAlign);
        }
        private native PortraitMatchOutput native_blend(long _nativeRef, PortraitMatchBackendData data, boolean czech, boolean insightFaceAlign);

        @Override
        public ArrayList<PortraitMatchIndex> processPhoto(FullImageData cvf, int count)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_processPhoto(this.nativeRef, cvf, count);
        }
        private native ArrayList<PortraitMatchIndex> native_processPhoto(long _nativeRef, FullImageData cvf, int count);

        @Override
        public PortraitMatchOutput processPortrait(FullImageData image1, FullImageData image2, float size)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_processPortrait(this.nativeRef, image1, image2, size);
        }
        private native PortraitMatchOutput native_processPortrait(long _nativeRef, FullImageData image1, FullImageData image2, float size);
    }
}
