/*
 * Declares the main recognition API over camera frames, and CppProxy, which forwards every method
 * to a native recognizer addressed by a long handle. An instance comes from the static native
 * create, which takes a RecognizerMode and a boxed maxFaces. Frames enter either through
 * pushCameraFrame or through process, which works on the calling thread and accepts null;
 * popFrameData takes a frame object and reports a boolean. Features are configured as a set of ids
 * with setFeatures, or one at a time with addFeature and removeFeature, and read back with
 * getFeature. The proxy itself keeps only the handle and a destroyed flag.
 */
package com.fenriro.sdk.recognizer;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.types.FrameData;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Main interface to recognition results from camera frames
 */
@Keep
public interface Recognizer {
    /**
     * Set face search mode
     */
    public void setFaceSearchMode(@NonNull FaceSearchMode mode);

    /**
     * Start recognition
     */
    public void start();

    /**
     * Pause recognition
     */
    public void pause();

    /**
     * Stop recognition
     */
    public void stop();

    /**
     * Returns true if Neural Network models are compatible with user hardware, else - false.
     */
    public boolean isDeviceNnCompatible();

    /**
     * Enable or disable offline mode
     */
    public void setOfflineMode(boolean enable);

    /**
     * Takes a non-null FrameData and returns a boolean; in CppProxy the boolean comes straight
     * from native_popFrameData.
     */
    public boolean popFrameData(@NonNull FrameData frame);

    /**
     * Append camera frame to queue.
     */
    public void pushCameraFrame(@NonNull FrameData frame);

    /**
     * Perform recognition at the current thread.
     */
    public void process(@Nullable FrameData frame);

    /**
     * Clear and remove all the features.
     */
    public void clear();

    /**
     * Set a features vector.
     */
    public void setFeatures(@NonNull HashSet<FeatureId> features);

    /**
     * Get existing feature.
     */
    @Nullable
    public Feature getFeature(@NonNull FeatureId id);

    /**
     * Add custom feature, means custom Feature's implementation.
     */
    public void addFeature(@NonNull Feature feature, @NonNull HashSet<FeatureId> after, boolean checkNN);

    /**
     * Remove custom feature, means custom Feature's implementation
     */
    public void removeFeature(@NonNull Feature feature);

    /**
     * Set maximum number of faces for recognition
     */
    public void setMaxFaces(int maxFaces);

    /**
     * Enable using neural networks.
     */
    public void setNnEnable(boolean enable);

    /**
     * Reads back the flag written by setNnEnable; in CppProxy both calls go to the native object,
     * so the value comes from native state rather than a Java field.
     */
    public boolean getNnEnable();

    @Keep
    public static final class CppProxy implements Recognizer
    {
        /**
         * Set by the first destroy call; every method asserts on it before using nativeRef.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private final long nativeRef;

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused, so every proxy instance holds a non-zero nativeRef.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // Atomic getAndSet lets only one caller, whether explicit or via finalize, reach
            // nativeDestroy, so this proxy never releases the handle twice.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Fallback release when the proxy is garbage collected without an explicit
         * _djinni_private_destroy call; after such a call it does nothing.
         */
        protected void finalize() throws java.lang.Throwable
        {
            this._djinni_private_destroy();
            super.finalize();
        }

        /**
         * maxFaces is a boxed Integer, so create can be passed null, while setMaxFaces later takes
         * a primitive int.
         */
        public static native Recognizer create(RecognizerMode mode, Integer maxFaces);

        /**
         * Static, so it needs no instance; it maps a FeatureId to a long through native code.
         */
        public static native long getFeatureId(FeatureId id);

        @Override
        public void setFaceSearchMode(FaceSearchMode mode)
        {
            // Each forwarding method starts with this assert, which runs only when assertions are
            // enabled; otherwise the call proceeds directly to native code.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setFaceSearchMode(this.nativeRef, mode);
        }
        private native void native_setFaceSearchMode(long _nativeRef, FaceSearchMode mode);

        @Override
        public void start()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_start(this.nativeRef);
        }
        private native void native_start(long _nativeRef);

        @Override
        public void pause()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_pause(this.nativeRef);
        }
        private native void native_pause(long _nativeRef);

        @Override
        public void stop()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_stop(this.nativeRef);
        }
        private native void native_stop(long _nativeRef);

        @Override
        public boolean isDeviceNnCompatible()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isDeviceNnCompatible(this.nativeRef);
        }
        private native boolean native_isDeviceNnCompatible(long _nativeRef);

        @Override
        public void setOfflineMode(boolean enable)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setOfflineMode(this.nativeRef, enable);
        }
        private native void native_setOfflineMode(long _nativeRef, boolean enable);

        @Override
        public boolean popFrameData(FrameData frame)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_popFrameData(this.nativeRef, frame);
        }
        private native boolean native_popFrameData(long _nativeRef, FrameData frame);

        @Override
        public void pushCameraFrame(FrameData frame)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Forwards the frame for queuing; no result comes back to Java, unlike popFrameData.
            native_pushCameraFrame(this.nativeRef, frame);
        }
        private native void native_pushCameraFrame(long _nativeRef, FrameData frame);

        @Override
        public void process(FrameData frame)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // frame is nullable here, so a null is forwarded to native code as is.
            native_process(this.nativeRef, frame);
        }
        private native void native_process(long _nativeRef, FrameData frame);

        @Override
        public void clear()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_clear(this.nativeRef);
        }
        private native void native_clear(long _nativeRef);

        @Override
        public void setFeatures(HashSet<FeatureId> features)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The whole HashSet is passed in one call, and being a set it holds each FeatureId at
            // most once.
            native_setFeatures(this.nativeRef, features);
        }
        private native void native_setFeatures(long _nativeRef, HashSet<FeatureId> features);

        @Override
        public Feature getFeature(FeatureId id)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The result can be null, as the interface marks it Nullable, so callers must check it
            // before use.
            return native_getFeature(this.nativeRef, id);
        }
        private native Feature native_getFeature(long _nativeRef, FeatureId id);

        @Override
        public void addFeature(Feature feature, HashSet<FeatureId> after, boolean checkNN)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The feature object, the after set and checkNN are forwarded unchanged; removeFeature
            // later takes the same Feature reference.
            native_addFeature(this.nativeRef, feature, after, checkNN);
        }
        private native void native_addFeature(long _nativeRef, Feature feature, HashSet<FeatureId> after, boolean checkNN);

        @Override
        public void removeFeature(Feature feature)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_removeFeature(this.nativeRef, feature);
        }
        private native void native_removeFeature(long _nativeRef, Feature feature);

        @Override
        public void setMaxFaces(int maxFaces)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setMaxFaces(this.nativeRef, maxFaces);
        }
        private native void native_setMaxFaces(long _nativeRef, int maxFaces);

        @Override
        public void setNnEnable(boolean enable)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setNnEnable(this.nativeRef, enable);
        }
        private native void native_setNnEnable(long _nativeRef, boolean enable);

        @Override
        public boolean getNnEnable()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getNnEnable(this.nativeRef);
        }
        private native boolean native_getNnEnable(long _nativeRef);
    }
}
