/*
 * Declares callbacks for double tap, long tap, rotation, scale, swipe, gesture end and the four
 * touch phases, and implements them in CppProxy. CppProxy forwards each call unchanged to a native
 * method, passing a stored handle as the first argument. The native object is released once, by an
 * explicit _djinni_private_destroy call or by finalization, whichever comes first, and calls are
 * expected to stop before that.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep

public interface InputManager {

    void onDoubleTapGesture(@NonNull Touch touch);

    void onGestureEnded(@NonNull String gestureName);

    void onLongTapGesture(@NonNull Touch touch);

    void onRotationGesture(float radians);

    void onScaleGesture(float scale);

    void onSwipeGesture(float directionX, float directionY);

    /**
     * Each touch-phase callback receives a map keyed by Long, and the proxy hands that same map
     * object to native code.
     */
    void onTouchesBegan(@NonNull HashMap<Long, Touch> touches);

    void onTouchesCancelled(@NonNull HashMap<Long, Touch> touches);

    void onTouchesEnded(@NonNull HashMap<Long, Touch> touches);

    void onTouchesMoved(@NonNull HashMap<Long, Touch> touches);

    @Keep
    final class CppProxy implements InputManager
    {
        private final long nativeRef;
        /**
         * Set when the native object is released; it is atomic because finalize runs on the
         * finalizer thread while other calls may run on other threads.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected here, so no native method ever receives it; the
            // constructor is private, so a proxy can only be made from within this class or
            // through JNI.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet returns the previous flag, so only the first caller sees false and frees
            // the native object; a later call, such as finalize after an explicit destroy, sees
            // true and does nothing.
            if (!this.destroyed.getAndSet(true)) {
                nativeDestroy(this.nativeRef);
            }
        }
        @Override
        protected void finalize() throws java.lang.Throwable
        {
            // Releases the native side before delegating to the superclass, which covers proxies
            // that were never destroyed explicitly.
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void onDoubleTapGesture(@NonNull Touch touch)
        {
            // The same guard comes before every forwarding method below, and it is evaluated only
            // when Java assertions are enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onDoubleTapGesture(this.nativeRef, touch);
        }
        private native void native_onDoubleTapGesture(long _nativeRef, Touch touch);

        @Override
        public void onGestureEnded(@NonNull String gestureName)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onGestureEnded(this.nativeRef, gestureName);
        }
        private native void native_onGestureEnded(long _nativeRef, String gestureName);

        @Override
        public void onLongTapGesture(@NonNull Touch touch)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onLongTapGesture(this.nativeRef, touch);
        }
        private native void native_onLongTapGesture(long _nativeRef, Touch touch);

        @Override
        public void onRotationGesture(float radians)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onRotationGesture(this.nativeRef, radians);
        }
        private native void native_onRotationGesture(long _nativeRef, float radians);

        @Override
        public void onScaleGesture(float scale)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onScaleGesture(this.nativeRef, scale);
        }
        private native void native_onScaleGesture(long _nativeRef, float scale);

        @Override
        public void onSwipeGesture(float directionX, float directionY)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onSwipeGesture(this.nativeRef, directionX, directionY);
        }
        private native void native_onSwipeGesture(long _nativeRef, float directionX, float directionY);

        @Override
        public void onTouchesBegan(@NonNull HashMap<Long, Touch> touches)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onTouchesBegan(this.nativeRef, touches);
        }
        private native void native_onTouchesBegan(long _nativeRef, HashMap<Long, Touch> touches);

        @Override
        public void onTouchesCancelled(@NonNull HashMap<Long, Touch> touches)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onTouchesCancelled(this.nativeRef, touches);
        }
        private native void native_onTouchesCancelled(long _nativeRef, HashMap<Long, Touch> touches);

        @Override
        public void onTouchesEnded(@NonNull HashMap<Long, Touch> touches)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onTouchesEnded(this.nativeRef, touches);
        }
        private native void native_onTouchesEnded(long _nativeRef, HashMap<Long, Touch> touches);

        @Override
        public void onTouchesMoved(@NonNull HashMap<Long, Touch> touches)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onTouchesMoved(this.nativeRef, touches);
        }
        private native void native_onTouchesMoved(long _nativeRef, HashMap<Long, Touch> touches);
    }
}
