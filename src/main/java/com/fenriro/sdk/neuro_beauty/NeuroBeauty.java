/*
 * Declares face and frame beautification operations that all run in native code.
 * NeuroBeauty.CppProxy.create returns an implementation bound to a native handle. Each interface
 * method asserts the proxy is still live, then passes the handle and its own arguments unchanged
 * to a matching private native method and returns that method's result. The handle is released at
 * most once, either by _djinni_private_destroy or when the proxy is finalized, so operations must
 * not follow destruction.
 */
package com.fenriro.sdk.neuro_beauty;

import androidx.annotation.Keep;

import com.fenriro.sdk.types.FrameData;
import com.fenriro.sdk.types.FullImageData;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface NeuroBeauty {
    /**
     * Unlike the execute methods, this one takes a frame and a NeuroBeautyInput bundle of resource
     * paths, flags and lip color, not a full image with scalar settings.
     */
    NeuroBeautyOutput applyTextures(FrameData frame_rgba, NeuroBeautyInput neuroBeautyInput);

    NeuroBeautyOutput executeF0(FullImageData faceData, float skinSmoothingValue, float contrast);

    NeuroBeautyOutput executeF1(FullImageData faceData, float skinSmoothingValue, float whiteningValue, boolean smoothTeeth);

    /**
     * This is the only operation with an integer argument, and face_idx gets no range check before
     * it is forwarded.
     */
    NeuroBeautyOutput executeF2(FullImageData faceData, float slimFaceValue, int face_idx, boolean smooth_face);

    NeuroBeautyOutput executeF3(FullImageData faceData, float enlargeEyesValue);

    /**
     * Returns AutoTuneOutput, not NeuroBeautyOutput, and takes only the face image.
     */
    AutoTuneOutput executeAutoTune(FullImageData faceData);

    /**
     * Takes and returns nothing, so any effect of this call stays inside native code.
     */
    void runPerfTest();

    @Keep
    static final class CppProxy implements NeuroBeauty
    {
        /**
         * Set once by destroy and never cleared, so a destroyed proxy cannot be revived.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;
        private CppProxy(long nativeRef)
        {
            // A zero handle is refused here, so nativeRef is nonzero whenever a proxy exists.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * Because the constructor is private, Java callers get a proxy from this factory and
         * cannot use new.
         */
        public static native NeuroBeauty create();

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // The atomic getAndSet means that if destroy is called twice or races with
            // finalization, only the first caller frees the native object.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // Finalization goes through the same once-only path, so a proxy already destroyed
            // explicitly is not freed a second time.
            _djinni_private_destroy();
            super.finalize();
        }
        @Override
        public NeuroBeautyOutput applyTextures(FrameData frame_rgba, NeuroBeautyInput neuroBeautyInput)
        {
            // This assert is evaluated only when the JVM runs with assertions enabled. When they
            // are off, the handle reaches native code even after destruction.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_applyTextures(this.nativeRef, frame_rgba, neuroBeautyInput);
        }
        /**
         * Each private native method mirrors its interface method with the handle prepended as the
         * first parameter.
         */
        private native NeuroBeautyOutput native_applyTextures(long _nativeRef, FrameData frame_rgba, NeuroBeautyInput neuroBeautyInput);
        @Override
        public NeuroBeautyOutput executeF0(FullImageData faceData, float skinSmoothingValue, float contrast)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_executeF0(this.nativeRef, faceData, skinSmoothingValue, contrast);
        }
        private native NeuroBeautyOutput native_executeF0(long _nativeRef, FullImageData faceData, float skinSmoothingValue, float contrast);
        @Override
        public NeuroBeautyOutput executeF1(FullImageData faceData, float skinSmoothingValue, float whiteningValue, boolean smoothTeeth)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_executeF1(this.nativeRef, faceData, skinSmoothingValue, whiteningValue, smoothTeeth);
        }
        private native NeuroBeautyOutput native_executeF1(long _nativeRef, FullImageData faceData, float skinSmoothingValue, float whiteningValue, boolean smoothTeeth);
        @Override
        public NeuroBeautyOutput executeF2(FullImageData faceData, float slimFaceValue, int face_idx, boolean smooth_face)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The float, index and flag are forwarded in declared order with no conversion.
            return native_executeF2(this.nativeRef, faceData, slimFaceValue, face_idx, smooth_face);
        }
        private native NeuroBeautyOutput native_executeF2(long _nativeRef, FullImageData faceData, float slimFaceValue, int face_idx, boolean smooth_face);
        @Override
        public NeuroBeautyOutput executeF3(FullImageData faceData, float enlargeEyesValue)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_executeF3(this.nativeRef, faceData, enlargeEyesValue);
        }
        private native NeuroBeautyOutput native_executeF3(long _nativeRef, FullImageData faceData, float enlargeEyesValue);
        @Override
        public AutoTuneOutput executeAutoTune(FullImageData faceData)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_executeAutoTune(this.nativeRef, faceData);
        }
        private native AutoTuneOutput native_executeAutoTune(long _nativeRef, FullImageData faceData);
        @Override
        public void runPerfTest()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // No result is returned, so a native failure surfaces only as an exception, if one is
            // thrown.
            native_runPerfTest(this.nativeRef);
        }
        private native void native_runPerfTest(long _nativeRef);
    }
}
