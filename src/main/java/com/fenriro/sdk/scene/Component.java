/*
 * Declares a scene component that reports its type and can be viewed as one of five concrete
 * kinds, plus a proxy backed by a native object. The as-methods return the component as a Camera,
 * FaceTracker, MeshInstance, Transformation3d or FaceMorphing, each obtained from native code
 * through the shared handle. The static create builds a component of a given ComponentType. As in
 * the other proxies, each call asserts the proxy is alive, and the native object is freed once
 * through an atomic flag.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface Component {

    /**
     * None of the as-methods carries a nullability annotation, so callers should check
     * getComponentType before picking one rather than rely on the result.
     */
    Camera asCamera();

    FaceTracker asFaceTracker();

    MeshInstance asMeshInstance();

    Transformation3d asTransformation();

    FaceMorphing asFaceMorphing();

    @NonNull
    ComponentType getComponentType();

    @Keep
    final class CppProxy implements Component
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // Only the call that first sets the flag frees the native object; later calls,
            // including finalize, skip it.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        /**
         * Returns whatever the native side yields for this handle, with no type check on the Java
         * side.
         */
        @Override
        public Camera asCamera()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asCamera(this.nativeRef);
        }
        private native Camera native_asCamera(long _nativeRef);

        @Override
        public FaceTracker asFaceTracker()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asFaceTracker(this.nativeRef);
        }
        private native FaceTracker native_asFaceTracker(long _nativeRef);

        @Override
        public MeshInstance asMeshInstance()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asMeshInstance(this.nativeRef);
        }
        private native MeshInstance native_asMeshInstance(long _nativeRef);

        @Override
        public Transformation3d asTransformation()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asTransformation(this.nativeRef);
        }
        private native Transformation3d native_asTransformation(long _nativeRef);

        @Override
        public FaceMorphing asFaceMorphing()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asFaceMorphing(this.nativeRef);
        }
        private native FaceMorphing native_asFaceMorphing(long _nativeRef);

        @NonNull
        @Override
        public ComponentType getComponentType()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getComponentType(this.nativeRef);
        }
        private native ComponentType native_getComponentType(long _nativeRef);

        /**
         * Static native factory; the component's kind is fixed by the type passed in and is later
         * reported by getComponentType.
         */
        public static native Component create(@NonNull ComponentType type);
    }
}
