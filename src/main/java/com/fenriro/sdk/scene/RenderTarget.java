package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 *  RenderTarget defines the interface for a render target with a size, a scale,
 *  an MSAA samples count and a list of image attachments.
 *
 *  @see Image
 */
@Keep
public interface RenderTarget {
    /** Gets the RenderTarget name */
    String getName();
    /** Gets the RenderTarget width. */
    int getWidth();
    /** Gets the RenderTarget height. */
    int getHeight();
    /** Sets the RenderTarget width and height. */
    void setExtent(int width, int height);
    
    /** Gets the scale factor along X */
    float getWidthScale();
    /** Gets the scale factor along Y */
    float getHeightScale();
    /** Sets the scale factor along X and Y */
    void setScale(float wScale, float hScale);
    /** Gets the RenderTarget samples count for MSAA */
    int getSamplesCount();
    /** Sets the RenderTarget samples count for MSAA */
    void setSamplesCount(int count);
    /** Adds an attachment to the RenderTarget. */
    void addAttachment(Image attachment);
    /** Gets the RenderTarget's attachments */
    ArrayList<Image> getAttachments();
    /** Removes an attachment from the RenderTarget. */
    void removeAttachment(Image image);

    /** This class is an internal detail of the API. You should not be instantiating it. */
    @Keep
    final class CppProxy implements RenderTarget
    {
        /**
         * Flips once from false to true and never back. It is atomic because a caller and the
         * finalizer thread can both reach the destroy method at once.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Handle to the native render target, fixed for the life of the proxy and passed as the
         * first argument of every native call.
         */
        private final long nativeRef;

        /**
         * Private, so no Java code outside this class can create a proxy; instances are built
         * around a handle supplied from native code.
         */
        private CppProxy(long nativeRef)
        {
            // A zero handle is refused, so every proxy that exists holds a nonzero one.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        /**
         * Releases the native object at most once: getAndSet lets only the first caller through,
         * and later calls, including the one from finalize, do nothing.
         */
        public void _djinni_private_destroy()
        {
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        /**
         * Backstop for callers that never release explicitly; the native object then lives until
         * the garbage collector finalizes this proxy.
         */
        @Override
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void addAttachment(Image attachment)
        {
            // This guard runs only when the JVM has assertions enabled. Otherwise a call after
            // destroy still passes the released handle to native code, so callers must stop using
            // a destroyed proxy.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_addAttachment(this.nativeRef, attachment);
        }
        private native void native_addAttachment(long nativeRef, Image attachment);

        @Override
        public ArrayList<Image> getAttachments()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAttachments(this.nativeRef);
        }
        private native ArrayList<Image> native_getAttachments(long nativeRef);

        @Override
        public int getHeight()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getHeight(this.nativeRef);
        }
        private native int native_getHeight(long nativeRef);

        @Override
        public float getHeightScale()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getHeightScale(this.nativeRef);
        }
        private native float native_getHeightScale(long nativeRef);

        @Override
        public String getName()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getName(this.nativeRef);
        }
        private native String native_getName(long nativeRef);

        @Override
        public int getSamplesCount()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getSamplesCount(this.nativeRef);
        }
        private native int native_getSamplesCount(long nativeRef);

        @Override
        public int getWidth()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getWidth(this.nativeRef);
        }
        private native int native_getWidth(long nativeRef);

        @Override
        public float getWidthScale()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getWidthScale(this.nativeRef);
        }
        private native float native_getWidthScale(long nativeRef);

        @Override
        public void removeAttachment(Image image)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_removeAttachment(this.nativeRef, image);
        }
        private native void native_removeAttachment(long nativeRef, Image image);

        @Override
        public void setExtent(int width, int height)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setExtent(this.nativeRef, width, height);
        }
        private native void native_setExtent(long nativeRef, int width, int height);

        @Override
        public void setSamplesCount(int count)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setSamplesCount(this.nativeRef, count);
        }
        private native void native_setSamplesCount(long nativeRef, int count);

        @Override
        public void setScale(float wScale, float hScale)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setScale(this.nativeRef, wScale, hScale);
        }
        private native void native_setScale(long nativeRef, float wScale, float hScale);
    }
}
