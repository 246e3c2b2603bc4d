/*
 * Controls playback of a native video object from Java. Each CppProxy method checks the destroyed
 * flag and forwards to a native method with the stored handle. Positions travel as int
 * milliseconds in both directions, and the native object is freed once, either by
 * _djinni_private_destroy or by finalize.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class for controlling video entities.
 */

@Keep
public interface Video {
    /**
     * Play video.
     */
    void play();

    /**
     * Pause video.
     */
    void pause();

    /**
     * Set position.
     * @param msec - time in milliseconds
     */
    void setPosition(int msec);
    /**
     * Get position
     * @return - time in milliseconds
     */
    int getPosition();
    /**
     * Check whether the video is playing
     * */
    boolean isPlaying();

    /** This class is an internal detail of the API. You should not be instantiating it. */
    @Keep
    final class CppProxy implements Video
    {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Passed as the first argument to every native call; the constructor refuses zero.
         */
        private final long nativeRef;

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet makes destroy idempotent: only the first caller, explicit or from
            // finalize, reaches nativeDestroy.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public int getPosition()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The position is an int count of milliseconds, so the largest value it can hold is
            // 2,147,483,647 ms, about 24.8 days.
            return native_getPosition(this.nativeRef);
        }
        private native int native_getPosition(long nativeRef);

        @Override
        public boolean isPlaying()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isPlaying(this.nativeRef);
        }
        private native boolean native_isPlaying(long nativeRef);

        @Override
        public void pause()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The proxy keeps no playback state of its own, so isPlaying always asks native code
            // after play or pause.
            native_pause(this.nativeRef);
        }
        private native void native_pause(long nativeRef);

        @Override
        public void play()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_play(this.nativeRef);
        }
        private native void native_play(long nativeRef);

        @Override
        public void setPosition(int msec)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // msec is in milliseconds; seeking to one minute thirty seconds means passing 90000.
            native_setPosition(this.nativeRef, msec);
        }
        private native void native_setPosition(long nativeRef, int msec);
    }
}
