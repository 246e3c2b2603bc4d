/*
 * Wraps a native mesh resource that reports its name, animation names, material names and geometry
 * count, and that can be reloaded. The nested CppProxy holds just a native handle and a released
 * flag, and forwards each call with the handle to a private native method. No create method is
 * declared, so Mesh objects reach Java from native results such as MeshInstance.getMesh.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface Mesh {
    public abstract String getName();
    public abstract ArrayList<String> getAnimations();
    public abstract ArrayList<String> getMaterials();
    /**
     * Returns a plain int count from native code. MeshInstance.setMesh takes a geometry index
     * alongside a Mesh.
     */
    public abstract int getGeometriesNum();
    public abstract void reload();

    @Keep
    static final class CppProxy implements Mesh
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Zero handles are rejected, so each proxy wraps a non-zero native reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            // Runs the once-only release before the superclass finalizer.
            super.finalize();
        }

        @Override
        public ArrayList<String> getAnimations()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAnimations(this.nativeRef);
        }
        private native ArrayList<String> native_getAnimations(long _nativeRef);

        @Override
        public int getGeometriesNum()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getGeometriesNum(this.nativeRef);
        }
        private native int native_getGeometriesNum(long _nativeRef);

        @Override
        public ArrayList<String> getMaterials()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getMaterials(this.nativeRef);
        }
        private native ArrayList<String> native_getMaterials(long _nativeRef);

        @Override
        public String getName()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getName(this.nativeRef);
        }
        private native String native_getName(long _nativeRef);

        @Override
        public void reload()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // reload returns nothing, so callers see its effect only through later getter calls.
            native_reload(this.nativeRef);
        }
        private native void native_reload(long _nativeRef);
    }
}
