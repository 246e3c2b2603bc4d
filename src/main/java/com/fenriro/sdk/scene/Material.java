/*
 * Wraps a native material made of a name, a State, a set of Parameter objects and images tied to
 * sampler names. The nested CppProxy keeps only a native handle and a released flag. Each
 * interface method asserts the proxy is live, then passes the handle with its arguments to a
 * private native method. The list getters return whatever ArrayList the native call builds, and
 * changes are made through addParameter, removeParameter, addImage, setState and reload.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface Material {
    public abstract String getName();
    public abstract State getState();

    public abstract void addParameter(Parameter param);
    public abstract void removeParameter(Parameter param);

    public abstract void reload();

    public abstract void setState(State state);

    /**
     * Takes the sampler name and the image together in one call. The image is passed as the Image
     * interface, and the Java side checks neither argument.
     */
    public abstract void addImage(String sampler_name,Image image);
    public abstract ArrayList<Image> getImages();

    public abstract ArrayList<String> getSamplers();
    public abstract ArrayList<Parameter> getParameters();

    @Keep
    static final class CppProxy implements Material
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Same zero-handle rule as every proxy here: a RuntimeException is thrown rather than
         * building a proxy that wraps no object.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // Only the first of possibly concurrent callers flips the flag from false and frees
            // the native material.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void addImage(String sampler_name, Image image)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_addImage(this.nativeRef, sampler_name, image);
        }
        private native void native_addImage(long _nativeRef, String sampler_name, Image image);

        @Override
        public void addParameter(Parameter param)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Java does not check whether this parameter was already added; the call goes straight
            // through.
            native_addParameter(this.nativeRef, param);
        }
        private native void native_addParameter(long _nativeRef, Parameter param);

        @Override
        public ArrayList<Image> getImages()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The returned ArrayList comes straight from the native call, with no copy or null
            // check in Java.
            return native_getImages(this.nativeRef);
        }
        private native ArrayList<Image> native_getImages(long _nativeRef);

        @Override
        public String getName()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getName(this.nativeRef);
        }
        private native String native_getName(long _nativeRef);

        @Override
        public ArrayList<Parameter> getParameters()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getParameters(this.nativeRef);
        }
        private native ArrayList<Parameter> native_getParameters(long _nativeRef);

        @Override
        public ArrayList<String> getSamplers()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getSamplers(this.nativeRef);
        }
        private native ArrayList<String> native_getSamplers(long _nativeRef);

        @Override
        public State getState()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getState(this.nativeRef);
        }
        private native State native_getState(long _nativeRef);

        @Override
        public void removeParameter(Parameter param)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_removeParameter(this.nativeRef, param);
        }
        private native void native_removeParameter(long _nativeRef, Parameter param);

        @Override
        public void reload()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_reload(this.nativeRef);
        }
        private native void native_reload(long _nativeRef);

        @Override
        public void setState(State state)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The State value is passed through unchanged. getState also asks native code, since
            // no Java field holds the state.
            native_setState(this.nativeRef, state);
        }
        private native void native_setState(long _nativeRef, State state);
    }
}
