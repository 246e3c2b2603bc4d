package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 *  Texture defines the interface for a texture loaded from an image or KTX file,
 *  with its size, layers, levels and sampling properties.
 *
 *  @see AssetManager
 */
@Keep
public interface Texture {
    /** Gets the texture filtering mode */
    TextureFilteringMode getFilteringMode();
    /** Sets the texture filtering mode */
    void setFiltering(TextureFilteringMode mode);

    /** Returns true if mipmaps have been enabled for this texture. */
    boolean hasMips();
    /** Enables or disables mipmaps. */
    void setMips(boolean mipsEnabled);

    /** Returns the number of layers in the texture. */
    int getLayers();
    /** Returns the number of levels in the texture. */
    int getLevels();

    /** Gets the width of this Texture. */
    int getWidth();
    /** Gets the height of this Texture. */
    int getHeight();

    /** Gets the vertical flip state of this Texture. */
    boolean isVflipped();
    /** Sets vertical flip for this Texture. */
    void setVflip(boolean isEnabled);

    /** Gets the tiling state of this Texture. */
    boolean getTiling();
    /** Enable/disable tiling. */
    void setTiling(boolean tilingEnabled);

    /** Loads a ktx texture file */
    void loadKtx(String ktxFilePath);
    /** Loads an image file */
    void load(String filePath);

    /** This class is an internal detail of the API. You should not be instantiating it. */
    @Keep
    final class CppProxy implements Texture
    {
        /**
         * Atomic so that the explicit destroy and the finalizer thread cannot both release the
         * native texture.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Native texture handle, set once in the constructor and passed to every native method.
         */
        private final long nativeRef;

        /**
         * Private; proxies are made around handles coming from native code, not by Java callers.
         */
        private CppProxy(long nativeRef)
        {
            // Rejecting zero keeps the rule that every proxy holds a nonzero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // The first call releases the native texture; any repeat, explicit or from finalize,
            // skips it.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws java.lang.Throwable
        {
            // Frees the native texture when the proxy is collected without an explicit destroy.
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public TextureFilteringMode getFilteringMode()
        {
            // Active only with assertions enabled; without them, a destroyed proxy still forwards
            // its old handle.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getFilteringMode(this.nativeRef);
        }
        private native TextureFilteringMode native_getFilteringMode(long nativeRef);

        @Override
        public int getHeight()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getHeight(this.nativeRef);
        }
        private native int native_getHeight(long nativeRef);

        @Override
        public int getLayers()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getLayers(this.nativeRef);
        }
        private native int native_getLayers(long nativeRef);

        @Override
        public int getLevels()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getLevels(this.nativeRef);
        }
        private native int native_getLevels(long nativeRef);

        @Override
        public boolean getTiling()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTiling(this.nativeRef);
        }
        private native boolean native_getTiling(long nativeRef);

        @Override
        public int getWidth()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getWidth(this.nativeRef);
        }
        private native int native_getWidth(long nativeRef);

        @Override
        public boolean hasMips()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_hasMips(this.nativeRef);
        }
        private native boolean native_hasMips(long nativeRef);

        @Override
        public boolean isVflipped()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isVflipped(this.nativeRef);
        }
        private native boolean native_isVflipped(long nativeRef);

        @Override
        public void load(String filePath)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Image files and KTX files go through separate native entry points; use loadKtx for a
            // KTX file. The path string is passed unchanged.
            native_load(this.nativeRef, filePath);
        }
        private native void native_load(long nativeRef, String filePath);

        @Override
        public void loadKtx(String filePath)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The interface calls this parameter ktxFilePath. Only the Java name differs; the
            // value is forwarded as is.
            native_loadKtx(this.nativeRef, filePath);
        }
        private native void native_loadKtx(long nativeRef, String filePath);

        @Override
        public void setFiltering(TextureFilteringMode mode)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setFiltering(this.nativeRef, mode);
        }
        private native void native_setFiltering(long nativeRef, TextureFilteringMode mode);

        @Override
        public void setMips(boolean mipsEnabled)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setMips(this.nativeRef, mipsEnabled);
        }
        private native void native_setMips(long nativeRef, boolean mipsEnabled);

        @Override
        public void setTiling(boolean tilingEnabled)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setTiling(this.nativeRef, tilingEnabled);
        }
        private native void native_setTiling(long nativeRef, boolean tilingEnabled);

        @Override
        public void setVflip(boolean isEnabled)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setVflip(this.nativeRef, isEnabled);
        }
        private native void native_setVflip(long nativeRef, boolean isEnabled);
    }
}
