package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Transformation3d holds the translation, rotation and scale of an entity.
 */

@Keep
public interface Transformation3d {
    /** Gets the translation component of the transformation */
    Vec3 getTranslation();
    /** Sets the translation component of the transformation */
    void setTranslation(Vec3 position);
    /** Gets the rotation component of the transformation */
    Vec3 getRotation();
    /** Sets the rotation component of the transformation */
    void setRotation(Vec3 rotation);
    /** Gets the scale component of the transformation */
    Vec3 getScale();
    /** Sets the scale component of the transformation */
    void setScale(Vec3 scale);

    /** This class is an internal detail of the API. You should not be instantiating it. */
    @Keep
    final class CppProxy implements Transformation3d
    {
        /**
         * Guards a one-time release of the native transformation.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private final long nativeRef;

        private CppProxy(long nativeRef)
        {
            // A zero handle fails construction, so no proxy points at nothing.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet lets exactly one caller, explicit or finalizer, reach nativeDestroy.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws java.lang.Throwable
        {
            // Releases the native object when the owner never called destroy; a no-op otherwise.
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public Vec3 getRotation()
        {
            // Assertion guard only; with assertions off, use after destroy reaches native code.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getRotation(this.nativeRef);
        }
        private native Vec3 native_getRotation(long nativeRef);

        @Override
        public Vec3 getScale()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getScale(this.nativeRef);
        }
        private native Vec3 native_getScale(long nativeRef);

        @Override
        public Vec3 getTranslation()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTranslation(this.nativeRef);
        }
        private native Vec3 native_getTranslation(long nativeRef);

        @Override
        public void setRotation(Vec3 rotation)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The Vec3 goes to native code as given; the same holds for scale and translation.
            native_setRotation(this.nativeRef, rotation);
        }
        private native void native_setRotation(long nativeRef, Vec3 rotation);

        @Override
        public void setScale(Vec3 scale)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setScale(this.nativeRef, scale);
        }
        private native void native_setScale(long nativeRef, Vec3 scale);

        @Override
        public void setTranslation(Vec3 position)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setTranslation(this.nativeRef, position);
        }
        private native void native_setTranslation(long nativeRef, Vec3 position);
    }
}
