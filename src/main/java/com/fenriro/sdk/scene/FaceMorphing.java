/*
 * Declares settings for a face-warping effect: an optional warp mesh, a morphing type, and three
 * float weights for face, eyes and nose. A proxy implements it by forwarding each getter and
 * setter to a native object through a handle, keeping no values on the Java side. Every proxy
 * method asserts that the proxy has not been destroyed, and the native object is released at most
 * once through an atomic flag, either by an explicit destroy or on finalize.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface FaceMorphing {

    /**
     * May return null when no warp mesh is set.
     */
    @Nullable
    Mesh getWarpMesh();

    /**
     * Accepts null, which the annotation allows, as a way to pass no mesh.
     */
    void setWarpMesh(@Nullable Mesh mesh);

    /**
     * Unlike the mesh, the morphing type is declared never to be null in either direction.
     */
    @NonNull
    MorphingType getMorphingType();

    void setMorphingType(@NonNull MorphingType type);

    /**
     * The weights are plain floats with no range check on the Java side; any value, including
     * negatives, is forwarded to native code as is.
     */
    float getFaceWeight();

    void setFaceWeight(float weight);

    float getEyesWeight();

    void setEyesWeight(float weight);

    float getNoseWeight();

    void setNoseWeight(float weight);

    @Keep
    final class CppProxy implements FaceMorphing
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * Releases the native object behind nativeRef; called only from _djinni_private_destroy,
         * after the flag check.
         */
        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // Atomic getAndSet, so concurrent or repeated destroy calls free the native object
            // once.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Nullable
        @Override
        public Mesh getWarpMesh()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getWarpMesh(this.nativeRef);
        }
        private native Mesh native_getWarpMesh(long _nativeRef);

        /**
         * A null mesh passes through to native code unchanged; the proxy does not check it.
         */
        @Override
        public void setWarpMesh(@Nullable Mesh mesh)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setWarpMesh(this.nativeRef, mesh);
        }
        private native void native_setWarpMesh(long _nativeRef, Mesh mesh);

        @NonNull
        @Override
        public MorphingType getMorphingType()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getMorphingType(this.nativeRef);
        }
        private native MorphingType native_getMorphingType(long _nativeRef);

        @Override
        public void setMorphingType(@NonNull MorphingType type)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setMorphingType(this.nativeRef, type);
        }
        private native void native_setMorphingType(long _nativeRef, MorphingType type);

        /**
         * Reads the weight straight from native code on each call; no copy is cached in the proxy.
         */
        @Override
        public float getFaceWeight()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getFaceWeight(this.nativeRef);
        }
        private native float native_getFaceWeight(long _nativeRef);

        @Override
        public void setFaceWeight(float weight)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setFaceWeight(this.nativeRef, weight);
        }
        private native void native_setFaceWeight(long _nativeRef, float weight);

        @Override
        public float getEyesWeight()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getEyesWeight(this.nativeRef);
        }
        private native float native_getEyesWeight(long _nativeRef);

        @Override
        public void setEyesWeight(float weight)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setEyesWeight(this.nativeRef, weight);
        }
        private native void native_setEyesWeight(long _nativeRef, float weight);

        @Override
        public float getNoseWeight()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getNoseWeight(this.nativeRef);
        }
        private native float native_getNoseWeight(long _nativeRef);

        @Override
        public void setNoseWeight(float weight)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setNoseWeight(this.nativeRef, weight);
        }
        private native void native_setNoseWeight(long _nativeRef, float weight);
    }
}
