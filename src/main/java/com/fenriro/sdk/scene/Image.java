/*
 * Exposes an image object whose state lives in native memory. The interface lists name, type,
 * reload and six typed views, and the nested CppProxy implements each one by passing its stored
 * native handle to a matching private native method. The proxy keeps no image data in Java, only
 * the handle and a released flag. Release happens at most once, either through an explicit
 * _djinni_private_destroy call or from the finalizer, and each method asserts the proxy has not
 * been released before it uses the handle.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface Image {
    public abstract String getName();

    public abstract ImageType getType();

    /**
     * Image specialization (Cast)
     */
    public abstract Attachment asAttachment();
    public abstract Cubemap asCubemap();
    public abstract SegmentationMask asSegmentationMask();
    public abstract Texture asTexture();
    public abstract Video asVideo();
    public abstract WeightedLut asWeightedLut();

    public abstract void reload();

    @Keep
    static final class CppProxy implements Image
    {
        /**
         * Handle to the native object. It is checked non-zero at construction and passed unchanged
         * as the first argument of each native call.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Private, so no outside Java code can build a proxy. A zero handle fails with a
         * RuntimeException before any field is set.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet returns the old value, so only the first caller, from any thread, sees
            // false and runs nativeDestroy. Later calls, the finalizer's included, do nothing.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public Attachment asAttachment()
        {
            // This guard runs only when Java assertions are enabled; without them the call goes
            // straight on to native code.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asAttachment(this.nativeRef);
        }
        private native Attachment native_asAttachment(long _nativeRef);

        @Override
        public Cubemap asCubemap()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asCubemap(this.nativeRef);
        }
        private native Cubemap native_asCubemap(long _nativeRef);

        @Override
        public SegmentationMask asSegmentationMask()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asSegmentationMask(this.nativeRef);
        }
        private native SegmentationMask native_asSegmentationMask(long _nativeRef);

        @Override
        public Texture asTexture()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asTexture(this.nativeRef);
        }
        private native Texture native_asTexture(long _nativeRef);

        @Override
        public Video asVideo()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asVideo(this.nativeRef);
        }
        private native Video native_asVideo(long _nativeRef);

        @Override
        public WeightedLut asWeightedLut()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asWeightedLut(this.nativeRef);
        }
        private native WeightedLut native_asWeightedLut(long _nativeRef);

        @Override
        public String getName()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getName(this.nativeRef);
        }
        private native String native_getName(long _nativeRef);

        @Override
        public ImageType getType()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getType(this.nativeRef);
        }
        private native ImageType native_getType(long _nativeRef);

        @Override
        public void reload()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_reload(this.nativeRef);
        }
        private native void native_reload(long _nativeRef);
    }
}
