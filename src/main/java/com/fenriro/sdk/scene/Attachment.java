/*
 * Declares an attachment whose type can be read and whose clear color can be read and set, and a
 * proxy that serves these through a native object. The proxy holds a non-zero handle and a
 * destroyed flag, asserts that flag before each call, and releases the native object once, either
 * on an explicit destroy or on finalize.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface Attachment {

    @NonNull
    AttachmentType getAttachmentType();

    @NonNull
    Vec3 getClearColor();

    void setClearColor(@NonNull Vec3 vec);

    @Keep
    final class CppProxy implements Attachment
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
            // Atomic flip of the flag, so nativeDestroy runs at most once even if an explicit
            // destroy and finalize overlap.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @NonNull
        @Override
        public AttachmentType getAttachmentType()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAttachmentType(this.nativeRef);
        }
        private native AttachmentType native_getAttachmentType(long _nativeRef);

        @NonNull
        @Override
        public Vec3 getClearColor()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getClearColor(this.nativeRef);
        }
        private native Vec3 native_getClearColor(long _nativeRef);

        /**
         * The color is passed across as a Vec3; reading it back goes through getClearColor, which
         * is declared never to return null.
         */
        @Override
        public void setClearColor(@NonNull Vec3 vec)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setClearColor(this.nativeRef, vec);
        }
        private native void native_setClearColor(long _nativeRef, Vec3 vec);
    }
}
