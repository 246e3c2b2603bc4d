/*
 * Declares a loader and factory for scene resources (images, attachments, cubemaps, render
 * targets, meshes and materials), and a proxy that implements it over a native object. Each lookup
 * or load takes a path or name string and returns the native result wrapped as a Java object. Most
 * methods may return null, but createRenderTarget is declared never to return null. The proxy
 * shares one handle and one destroyed flag across all methods. Callers must not use it after
 * _djinni_private_destroy has run.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface AssetManager {

    @Nullable
    Image findImage(@NonNull String directory_path);

    @Nullable
    Image loadImage(@NonNull String path, @NonNull ImageType type);

    @Nullable
    Image createAttachment(@NonNull String directory_path, @NonNull AttachmentType type);

    @Nullable
    Image createCubemap(@NonNull String directory_path);

    @NonNull
    RenderTarget createRenderTarget(@NonNull String name);

    @Nullable
    Mesh loadMesh(@NonNull String path);

    @Nullable
    Material loadMaterial(@NonNull String path);

    @Keep
    final class CppProxy implements AssetManager
    {
        /**
         * Handle passed as the first argument to every native call on this proxy.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Private, so no other Java class can build a proxy directly; a zero handle fails fast
         * with a RuntimeException instead of reaching native code.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // The first caller sees false and releases the native object; any later call,
            // including the one from finalize, sees true and does nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Releases the native object when the proxy is garbage collected without an explicit
         * destroy; the shared flag keeps this from freeing it a second time.
         */
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Nullable
        @Override
        public Image findImage(@NonNull String directory_path)
        {
            // The use-after-destroy check is a Java assert, so it only fires when assertions are
            // enabled; callers must keep to the rule themselves.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_findImage(this.nativeRef, directory_path);
        }
        private native Image native_findImage(long _nativeRef, String directory_path);

        @Nullable
        @Override
        public Image loadImage(@NonNull String path, @NonNull ImageType type)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_loadImage(this.nativeRef, path, type);
        }
        private native Image native_loadImage(long _nativeRef, String path, ImageType type);

        /**
         * The parameter is named name here, while the interface calls it directory_path; the value
         * is forwarded as given.
         */
        @Nullable
        @Override
        public Image createAttachment(@NonNull String name, @NonNull AttachmentType type)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_createAttachment(this.nativeRef, name, type);
        }
        private native Image native_createAttachment(long _nativeRef, String name, AttachmentType type);

        @Nullable
        @Override
        public Image createCubemap(@NonNull String directory_path)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_createCubemap(this.nativeRef, directory_path);
        }
        private native Image native_createCubemap(long _nativeRef, String directory_path);

        @NonNull
        @Override
        public RenderTarget createRenderTarget(@NonNull String name)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_createRenderTarget(this.nativeRef, name);
        }
        private native RenderTarget native_createRenderTarget(long _nativeRef, String name);

        @Nullable
        @Override
        public Mesh loadMesh(@NonNull String path)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_loadMesh(this.nativeRef, path);
        }
        private native Mesh native_loadMesh(long _nativeRef, String path);

        @Nullable
        @Override
        public Material loadMaterial(@NonNull String path)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_loadMaterial(this.nativeRef, path);
        }
        private native Material native_loadMaterial(long _nativeRef, String path);
    }
}
