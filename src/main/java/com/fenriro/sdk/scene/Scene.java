package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 *  Scene is the root of a graphical composition: it holds a root entity,
 *  an asset manager, a list of layers and a render list.
 *
 *  @see Layer
 */
@Keep
public interface Scene {
    /** Sets a collection of geometries and materials to be rendered */
    void setRenderList(RenderList renderList);
    /** Clears the list of meshes to be rendered. */
    void clearRenderList();
    /** Returns the common name of the scene */
    String getName();
    /**
     * Sets the common name of the scene
     *
     * @see Scene#getName()
     */
    void setName(String name);

    /** The root entity of the scene */
    Entity getRoot();

    /** The AssetManager associated to the scene */
    AssetManager getAssetManager();

    /**
     * Get Layer by name
     */
    Layer getLayer(String name);

    /**
     * Get layers list
     */
    ArrayList<Layer> getLayers();

    /**
     * Add layer to the scene
     *
     * @param layer Layer to add
     */
    void addLayer(Layer layer);

    /**
     * Remove layer from scene
     *
     * @param layer Layer to be removed
     */
    void removeLayer(Layer layer);

    /** This class is an internal detail of the API. You should not be instantiating it. */
    @Keep
    final class CppProxy implements Scene
    {
        /**
         * Set once by the destroy method; the atomic swap keeps the native release to a single
         * call even when it races with the finalizer.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Handle to the native scene; every getter and setter below forwards it unchanged.
         */
        private final long nativeRef;

        private CppProxy(long nativeRef)
        {
            // Construction fails for a zero handle rather than producing a proxy that points at
            // nothing.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // Only the call that moves the flag from false to true reaches nativeDestroy.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws java.lang.Throwable
        {
            // The native release runs before super.finalize. After an explicit destroy, this call
            // is a no-op.
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void addLayer(Layer layer)
        {
            // Like every method here, this check is active only with assertions enabled and does
            // not block the native call otherwise.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_addLayer(this.nativeRef, layer);
        }
        private native void native_addLayer(long nativeRef, Layer layer);

        @Override
        public void clearRenderList()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_clearRenderList(this.nativeRef);
        }
        private native void native_clearRenderList(long nativeRef);

        @Override
        public AssetManager getAssetManager()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAssetManager(this.nativeRef);
        }
        private native AssetManager native_getAssetManager(long nativeRef);

        @Override
        public Layer getLayer(String name)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The name is passed through as given; the native side decides what an unknown name
            // returns.
            return native_getLayer(this.nativeRef, name);
        }
        private native Layer native_getLayer(long nativeRef, String name);

        @Override
        public ArrayList<Layer> getLayers()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getLayers(this.nativeRef);
        }
        private native ArrayList<Layer> native_getLayers(long nativeRef);

        @Override
        public String getName()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getName(this.nativeRef);
        }
        private native String native_getName(long nativeRef);

        @Override
        public Entity getRoot()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getRoot(this.nativeRef);
        }
        private native Entity native_getRoot(long nativeRef);

        @Override
        public void removeLayer(Layer layer)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_removeLayer(this.nativeRef, layer);
        }
        private native void native_removeLayer(long nativeRef, Layer layer);

        @Override
        public void setName(String name)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setName(this.nativeRef, name);
        }
        private native void native_setName(long nativeRef, String name);

        @Override
        public void setRenderList(RenderList renderList)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setRenderList(this.nativeRef, renderList);
        }
        private native void native_setRenderList(long nativeRef, RenderList renderList);
    }
}
