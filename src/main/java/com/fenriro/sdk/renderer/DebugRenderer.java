/*
 * Declares a debug renderer that draws a frame and is told when its target surface changes size,
 * plus a proxy that implements it by forwarding each call to a native object held by a handle.
 * Every proxy method first asserts that the proxy has not been destroyed, then passes the handle
 * and its arguments to a matching native method. The native object is released at most once,
 * either through an explicit destroy call or when the garbage collector finalizes the proxy.
 */
package com.fenriro.sdk.renderer;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.fenriro.sdk.types.FrameData;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface DebugRenderer {
    /**
     * Draw image
     *
     * @param frame frame data
     */
    void draw(@NonNull FrameData frame);

    /**
     * Call when Surface changed
     *
     * @param width target width
     * @param height target height
     * @param scaleX X scale
     * @param scaleY Y scale
     */
    void surfaceChanged(int width, int height, float scaleX, float scaleY);

    @Keep
    final class CppProxy implements DebugRenderer
    {
        /**
         * Handle of the native object; the constructor rejects zero, so a built proxy always holds
         * a non-zero value.
         */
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
            // getAndSet flips the flag and returns the old value in one atomic step, so an
            // explicit destroy and finalize never both reach nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void draw(@NonNull FrameData frame)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_draw(this.nativeRef, frame);
        }
        private native void native_draw(long _nativeRef, FrameData frame);

        public static native DebugRenderer create();

        /**
         * x and y receive the scaleX and scaleY values declared by the interface and are passed on
         * unchanged.
         */
        @Override
        public void surfaceChanged(int width, int height, float x, float y)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_surfaceChanged(this.nativeRef, width, height, x, y);
        }
        private native void native_surfaceChanged(long _nativeRef, int width, int height, float x, float y);
    }
}
