/*
 * Defines a per-frame processing unit with an id, a name, a main-thread requirement, and clean and
 * process steps. CppProxy backs each of these with a native object reached through a long handle.
 * Recognizer.addFeature and removeFeature accept any Feature, and getFeature returns one. Each
 * proxy method asserts that the object has not been destroyed before forwarding.
 * _djinni_private_destroy releases the native side once, and finalize calls it when the proxy is
 * collected.
 */
package com.fenriro.sdk.recognizer;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.fenriro.sdk.types.FrameData;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base interface for all recognizer features. Represents a recognizers feature
 * and it's processing result from camera frame
 */
@Keep
public interface Feature {
    /**
     * Unique ID of result
     */
    public long id();

    /**
     * Name of feature
     */
    @NonNull
    public String name();

    /**
     * Whether processing must run on the main thread
     */
    public boolean requiresMainThread();

    /**
     * Clean the result
     */
    public void clean();

    /**
     * Process frame
     */
    public void process(@NonNull FrameData frame);

    @Keep
    public static final class CppProxy implements Feature
    {
        /**
         * Shared by every method: the first destroy call sets it to true, and after that the
         * assert in each method fails.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private final long nativeRef;

        private CppProxy(long nativeRef)
        {
            // Zero is refused, so nativeRef is a non-zero handle for the whole life of the proxy.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // Only the caller that changes the flag from false to true frees the native object; a
            // second explicit call, or the finalizer later, finds true and skips it.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            this._djinni_private_destroy();
            super.finalize();
        }

        @Override
        public long id()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_id(this.nativeRef);
        }
        private native long native_id(long _nativeRef);

        @Override
        public String name()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_name(this.nativeRef);
        }
        private native String native_name(long _nativeRef);

        @Override
        public boolean requiresMainThread()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_requiresMainThread(this.nativeRef);
        }
        private native boolean native_requiresMainThread(long _nativeRef);

        @Override
        public void clean()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_clean(this.nativeRef);
        }
        private native void native_clean(long _nativeRef);

        @Override
        public void process(FrameData frame)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_process(this.nativeRef, frame);
        }
        private native void native_process(long _nativeRef, FrameData frame);
    }
}
