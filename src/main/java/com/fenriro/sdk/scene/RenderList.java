/*
 * Wraps a named native render list of tasks, each made of a camera Entity, a Layer and a
 * RenderTarget. The nested CppProxy keeps only a native handle and a released flag, and forwards
 * every call with that handle to a private native method. New lists come from the static create.
 * Tasks are added one triple at a time and read back one part at a time by an int index.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface RenderList {
    public abstract String getName();
    public abstract void setName(String value);

    /**
     * addTask hands all three objects to native code in one call and returns the native int
     * result. The getTask* methods take an int index, which Java does not range-check.
     */
    public abstract int addTask(Entity camera,Layer layer,RenderTarget target);
    public abstract Entity getTaskCamera(int index);
    public abstract Layer getTaskLayer(int index);
    public abstract RenderTarget getTaskTarget(int index);
    public abstract void clear();

    @Keep
    static final class CppProxy implements RenderList
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle throws here, so no proxy is built around a zero value.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // Only the first caller frees the native list; concurrent or repeated calls, including
            // the finalizer's, find the flag already set.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        /**
         * Builds a new list natively from the given name; with the constructor private, this is
         * the way to make one from Java.
         */
        public static native RenderList create(String name);

        @Override
        public int addTask(Entity camera, Layer layer, RenderTarget target)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_addTask(this.nativeRef, camera, layer, target);
        }
        private native int native_addTask(long _nativeRef, Entity camera, Layer layer, RenderTarget target);

        @Override
        public void clear()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Returns nothing and touches no Java state; the task list exists only in native code.
            native_clear(this.nativeRef);
        }
        private native void native_clear(long _nativeRef);

        @Override
        public String getName()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getName(this.nativeRef);
        }
        private native String native_getName(long _nativeRef);

        @Override
        public Entity getTaskCamera(int index)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTaskCamera(this.nativeRef, index);
        }
        private native Entity native_getTaskCamera(long _nativeRef, int index);

        @Override
        public Layer getTaskLayer(int index)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTaskLayer(this.nativeRef, index);
        }
        private native Layer native_getTaskLayer(long _nativeRef, int index);

        @Override
        public RenderTarget getTaskTarget(int index)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTaskTarget(this.nativeRef, index);
        }
        private native RenderTarget native_getTaskTarget(long _nativeRef, int index);

        @Override
        public void setName(String value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setName(this.nativeRef, value);
        }
        private native void native_setName(long _nativeRef, String value);
    }
}
