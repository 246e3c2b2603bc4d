/*
 * Wraps a native effect player behind a Java interface. CppProxy holds a non-zero native handle
 * and sends each interface call, with that handle first, to a private native method whose name and
 * arguments match, returning its result unchanged. The constructor is private, so Java code
 * outside the class cannot build a proxy; the static create method is the entry point. A shared
 * destroyed flag guards release: the first call to _djinni_private_destroy, or finalization, frees
 * the handle, and later calls do nothing. Each forwarding method asserts that the flag is still
 * clear, so callers must not use a proxy after destroying it.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;

import com.fenriro.sdk.core.params.CameraOrientation;
import com.fenriro.sdk.scene.Scene;
import com.fenriro.sdk.types.Data;
import com.fenriro.sdk.types.FrameData;
import com.fenriro.sdk.types.FullImageData;
import com.fenriro.sdk.types.PixelFormat;
import com.fenriro.sdk.types.PixelRect;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface EffectPlayer {
    /**
     * Owns exactly one native object through nativeRef. Apart from the destroyed flag it holds no
     * state, so every behavior of the player lives in native code.
     */
    @Keep
    public static final class CppProxy implements EffectPlayer
    {
        /**
         * Opaque handle passed as the first argument of every native instance call. It is final
         * and never cleared, so after destroy the proxy still holds the value that was released.
         */
        private final long nativeRef;
        /**
         * Starts false and flips to true once. getAndSet makes the read and the flip one atomic
         * step, so two threads racing through destroy, or destroy and finalize together, cannot
         * both release the handle.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Private, so only this class or native code through JNI can create a proxy. Rejecting a
         * zero handle here means every forwarding method can pass nativeRef without checking it.
         */
        private CppProxy(long nativeRef)
        {
            // Zero is treated as no native object. Throwing here keeps a proxy from ever existing
            // with an unusable handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * Reached only through _djinni_private_destroy, which lets it run at most once per proxy.
         */
        private native void nativeDestroy(long _nativeRef);
        /**
         * Explicit release. The first call sets destroyed and passes nativeRef to nativeDestroy.
         * Any later call, including the one from finalize, sees true and returns without entering
         * native code. Calling this early frees native resources without waiting for the garbage
         * collector.
         */
        public void _djinni_private_destroy()
        {
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        /**
         * Backstop for proxies that are never destroyed by hand: finalization runs the same
         * one-shot release, so a proxy already destroyed is not released twice. When, or whether,
         * finalization runs is up to the garbage collector.
         */
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            // Chains to the superclass finalizer after the release, so its finalization still
            // runs.
            super.finalize();
        }

        @Override
        public void addEffectInfoListener(EffectInfoListener listener)
        {
            // Every forwarding method below uses this guard. It only fails when Java assertions
            // are enabled; with assertions off, the native call proceeds with the stored handle
            // whatever the flag holds.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The listener goes straight to native code. This proxy keeps no Java-side list, so
            // registration order, duplicates and null listeners are all handled on the native
            // side.
            native_addEffectInfoListener(this.nativeRef, listener);
        }
        /**
         * Each native_ method takes the handle first, then the public method's arguments in the
         * same order.
         */
        private native void native_addEffectInfoListener(long _nativeRef, EffectInfoListener listener);

        @Override
        public void addEffectActivationCompletionListener(EffectActivationCompletionListener listener)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_addEffectActivationCompletionListener(this.nativeRef, listener);
        }
        private native void native_addEffectActivationCompletionListener(long _nativeRef, EffectActivationCompletionListener listener);

        /**
         * The face-number, frame-duration, frame-data, camera-POI and low-light add methods follow
         * the same pattern: one listener in, nothing returned.
         */
        @Override
        public void addFaceNumberListener(FaceNumberListener listener)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_addFaceNumberListener(this.nativeRef, listener);
        }
        private native void native_addFaceNumberListener(long _nativeRef, FaceNumberListener listener);

        @Override
        public void addFrameDurationListener(FrameDurationListener listener)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_addFrameDurationListener(this.nativeRef, listener);
        }
        private native void native_addFrameDurationListener(long _nativeRef, FrameDurationListener listener);

        @Override
        public void addFrameDataListener(FrameDataListener listener)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_addFrameDataListener(this.nativeRef, listener);
        }
        private native void native_addFrameDataListener(long _nativeRef, FrameDataListener listener);

        @Override
        public void addCameraPoiListener(CameraPoiListener listener)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_addCameraPoiListener(this.nativeRef, listener);
        }
        private native void native_addCameraPoiListener(long _nativeRef, CameraPoiListener listener);

        @Override
        public void addLowLightListener(LowLightListener listener)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_addLowLightListener(this.nativeRef, listener);
        }
        private native void native_addLowLightListener(long _nativeRef, LowLightListener listener);

        /**
         * Each remove method takes the same listener type as its add counterpart and hands the
         * reference to native code unchanged.
         */
        @Override
        public void removeEffectInfoListener(EffectInfoListener listener)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_removeEffectInfoListener(this.nativeRef, listener);
        }
        private native void native_removeEffectInfoListener(long _nativeRef, EffectInfoListener listener);

        @Override
        public void removeEffectActivationCompletionListener(EffectActivationCompletionListener listener)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_removeEffectActivationCompletionListener(this.nativeRef, listener);
        }
        private native void native_removeEffectActivationCompletionListener(long _nativeRef, EffectActivationCompletionListener listener);

        @Override
        public void removeFaceNumberListener(FaceNumberListener listener)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_removeFaceNumberListener(this.nativeRef, listener);
        }
        private native void native_removeFaceNumberListener(long _nativeRef, FaceNumberListener listener);

        @Override
        public void removeFrameDurationListener(FrameDurationListener listener)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_removeFrameDurationListener(this.nativeRef, listener);
        }
        private native void native_removeFrameDurationListener(long _nativeRef, FrameDurationListener listener);

        @Override
        public void removeFrameDataListener(FrameDataListener listener)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_removeFrameDataListener(this.nativeRef, listener);
        }
        private native void native_removeFrameDataListener(long _nativeRef, FrameDataListener listener);

        @Override
        public void removeCameraPoiListener(CameraPoiListener listener)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_removeCameraPoiListener(this.nativeRef, listener);
        }
        private native void native_removeCameraPoiListener(long _nativeRef, CameraPoiListener listener);

        @Override
        public void removeLowLightListener(LowLightListener listener)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_removeLowLightListener(this.nativeRef, listener);
        }
        private native void native_removeLowLightListener(long _nativeRef, LowLightListener listener);

        /**
         * The flag passes through as given; whether audio is on is held only in native state.
         */
        @Override
        public void enableAudio(boolean isEnabled)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_enableAudio(this.nativeRef, isEnabled);
        }
        private native void native_enableAudio(long _nativeRef, boolean isEnabled);

        /**
         * The float is forwarded with no range check on the Java side, so any limits on volume are
         * applied natively, if at all.
         */
        @Override
        public void setEffectVolume(float volume)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setEffectVolume(this.nativeRef, volume);
        }
        private native void native_setEffectVolume(long _nativeRef, float volume);

        /**
         * Play, pause and stop each forward with no arguments. The resulting state can be read
         * back through getPlaybackState.
         */
        @Override
        public void playbackPlay()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_playbackPlay(this.nativeRef);
        }
        private native void native_playbackPlay(long _nativeRef);

        @Override
        public void playbackPause()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_playbackPause(this.nativeRef);
        }
        private native void native_playbackPause(long _nativeRef);

        @Override
        public void playbackStop()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_playbackStop(this.nativeRef);
        }
        private native void native_playbackStop(long _nativeRef);

        /**
         * Returns whatever EffectManager native code produces. Nothing is cached on this side, so
         * every call crosses into native code.
         */
        @Override
        public EffectManager effectManager()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_effectManager(this.nativeRef);
        }
        private native EffectManager native_effectManager(long _nativeRef);

        /**
         * Like effectManager, this returns the native result directly on each call.
         */
        @Override
        public DebugInterface debugInterface()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_debugInterface(this.nativeRef);
        }
        private native DebugInterface native_debugInterface(long _nativeRef);

        /**
         * Static, so it needs no proxy instance or handle; the same holds for versionMinor.
         */
        public static native int versionMajor();

        public static native int versionMinor();

        /**
         * Static factory that takes the configuration and returns the EffectPlayer built by native
         * code. It skips the destroyed check because no instance exists yet.
         */
        public static native EffectPlayer create(EffectPlayerConfiguration cfg);

        @Override
        public Scene getCurrentScene()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getCurrentScene(this.nativeRef);
        }
        private native Scene native_getCurrentScene(long _nativeRef);

        /**
         * Reads the playback state from native code on every call; the proxy keeps no copy of it.
         */
        @Override
        public EffectPlayerPlaybackState getPlaybackState()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getPlaybackState(this.nativeRef);
        }
        private native EffectPlayerPlaybackState native_getPlaybackState(long _nativeRef);

        /**
         * Returned afresh from native code on each call, with no caching here.
         */
        @Override
        public InputManager getInputManager()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getInputManager(this.nativeRef);
        }
        private native InputManager native_getInputManager(long _nativeRef);

        /**
         * pushFrame and pushFrameWithNumber differ only by the explicit long frame number sent
         * with the image. pushFrameData takes a FrameData instead of a FullImageData.
         */
        @Override
        public void pushFrame(FullImageData currentFrame)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_pushFrame(this.nativeRef, currentFrame);
        }
        private native void native_pushFrame(long _nativeRef, FullImageData currentFrame);

        @Override
        public void pushFrameWithNumber(FullImageData currentFrame, long frameNumber)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_pushFrameWithNumber(this.nativeRef, currentFrame, frameNumber);
        }
        private native void native_pushFrameWithNumber(long _nativeRef, FullImageData currentFrame, long frameNumber);

        @Override
        public void pushFrameData(FrameData frameData)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_pushFrameData(this.nativeRef, frameData);
        }
        private native void native_pushFrameData(long _nativeRef, FrameData frameData);

        /**
         * surfaceCreated, surfaceChanged and surfaceDestroyed pass surface sizes and lifecycle
         * events through. Width and height are plain ints with no Java-side check for zero or
         * negative values.
         */
        @Override
        public void surfaceCreated(int width, int height)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_surfaceCreated(this.nativeRef, width, height);
        }
        private native void native_surfaceCreated(long _nativeRef, int width, int height);

        @Override
        public void surfaceChanged(int width, int height)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_surfaceChanged(this.nativeRef, width, height);
        }
        private native void native_surfaceChanged(long _nativeRef, int width, int height);

        @Override
        public void surfaceDestroyed()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_surfaceDestroyed(this.nativeRef);
        }
        private native void native_surfaceDestroyed(long _nativeRef);

        /**
         * Both rectangles and both flags go through in declaration order. Neither region is
         * validated here.
         */
        @Override
        public void setRenderTransform(PixelRect region, PixelRect preRotateRegion, boolean mirror180, boolean zFlip)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setRenderTransform(this.nativeRef, region, preRotateRegion, mirror180, zFlip);
        }
        private native void native_setRenderTransform(long _nativeRef, PixelRect region, PixelRect preRotateRegion, boolean mirror180, boolean zFlip);

        /**
         * setUseExtCamTex is a boolean switch, and setExternalCameraTexture supplies the texture
         * id and size separately. The proxy enforces no order between these two calls.
         */
        @Override
        public void setUseExtCamTex(boolean use)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setUseExtCamTex(this.nativeRef, use);
        }
        private native void native_setUseExtCamTex(long _nativeRef, boolean use);

        @Override
        public void setExternalCameraTexture(int textureId, int textureWidth, int textureHeight)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setExternalCameraTexture(this.nativeRef, textureId, textureWidth, textureHeight);
        }
        private native void native_setExternalCameraTexture(long _nativeRef, int textureId, int textureWidth, int textureHeight);

        /**
         * The frame, timeout and target format go through unchanged, and the Data returned is the
         * native result as is.
         */
        @Override
        public Data drawVideoFrame(FrameData frameData, long timeout, PixelFormat targetFormat)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_drawVideoFrame(this.nativeRef, frameData, timeout, targetFormat);
        }
        private native Data native_drawVideoFrame(long _nativeRef, FrameData frameData, long timeout, PixelFormat targetFormat);

        /**
         * Same as drawVideoFrame, plus a caller-supplied Data object handed to native code
         * alongside the frame.
         */
        @Override
        public Data drawVideoFrameAllocated(FrameData frameData, long timeout, PixelFormat targetFormat, Data allocated)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_drawVideoFrameAllocated(this.nativeRef, frameData, timeout, targetFormat, allocated);
        }
        private native Data native_drawVideoFrameAllocated(long _nativeRef, FrameData frameData, long timeout, PixelFormat targetFormat, Data allocated);

        /**
         * Returns the native long result unchanged. draw takes no frame; drawWithExternalFrameData
         * supplies one.
         */
        @Override
        public long draw()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_draw(this.nativeRef);
        }
        private native long native_draw(long _nativeRef);

        @Override
        public long drawWithExternalFrameData(FrameData frameData)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_drawWithExternalFrameData(this.nativeRef, frameData);
        }
        private native long native_drawWithExternalFrameData(long _nativeRef, FrameData frameData);

        /**
         * The answer is computed natively on each call and is not cached in the proxy.
         */
        @Override
        public boolean isDeviceNnCompatible()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isDeviceNnCompatible(this.nativeRef);
        }
        private native boolean native_isDeviceNnCompatible(long _nativeRef);

        /**
         * The offline flag is forwarded as given, with no Java-side state change.
         */
        @Override
        public void setRecognizerOfflineMode(boolean isOffline)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setRecognizerOfflineMode(this.nativeRef, isOffline);
        }
        private native void native_setRecognizerOfflineMode(long _nativeRef, boolean isOffline);

        /**
         * maxFaces is passed unchecked, so zero or negative values reach native code as they are.
         */
        @Override
        public void setMaxFaces(int maxFaces)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setMaxFaces(this.nativeRef, maxFaces);
        }
        private native void native_setMaxFaces(long _nativeRef, int maxFaces);

        /**
         * This method, processImageFrameData and processImageData are the single-image paths. They
         * take a FullImageData, a FrameData, or raw bytes with an explicit size, orientation and
         * formats, and each passes overrideParams through unchanged.
         */
        @Override
        public Data processImage(FullImageData imageData, PixelFormat target_format, ProcessImageParams overrideParams)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_processImage(this.nativeRef, imageData, target_format, overrideParams);
        }
        private native Data native_processImage(long _nativeRef, FullImageData imageData, PixelFormat target_format, ProcessImageParams overrideParams);

        @Override
        public Data processImageFrameData(FrameData frameData, PixelFormat target_format, ProcessImageParams overrideParams)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_processImageFrameData(this.nativeRef, frameData, target_format, overrideParams);
        }
        private native Data native_processImageFrameData(long _nativeRef, FrameData frameData, PixelFormat target_format, ProcessImageParams overrideParams);

        /**
         * thumbner_side_size is a boxed Integer, so it may be null, and null reaches native code
         * as is. The result is a FrameData rather than pixel Data; processVideoFrameData does the
         * same for a FrameData input.
         */
        @Override
        public FrameData processVideoFrame(FullImageData imageData, ProcessImageParams overrideParams, Integer thumbner_side_size)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_processVideoFrame(this.nativeRef, imageData, overrideParams, thumbner_side_size);
        }
        private native FrameData native_processVideoFrame(long _nativeRef, FullImageData imageData, ProcessImageParams overrideParams, Integer thumbner_side_size);

        @Override
        public FrameData processVideoFrameData(FrameData frameData, ProcessImageParams overrideParams, Integer thumbner_side_size)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_processVideoFrameData(this.nativeRef, frameData, overrideParams, thumbner_side_size);
        }
        private native FrameData native_processVideoFrameData(long _nativeRef, FrameData frameData, ProcessImageParams overrideParams, Integer thumbner_side_size);

        /**
         * Start and stop are separate calls with no Java-side flag tracking whether processing is
         * active, so any pairing rule lives in native code.
         */
        @Override
        public void startVideoProcessing(long duration, long video_fps, CameraOrientation camera_orientation, boolean reset_face_recognizer, boolean mirrorThumbnails)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_startVideoProcessing(this.nativeRef, duration, video_fps, camera_orientation, reset_face_recognizer, mirrorThumbnails);
        }
        private native void native_startVideoProcessing(long _nativeRef, long duration, long video_fps, CameraOrientation camera_orientation, boolean reset_face_recognizer, boolean mirrorThumbnails);

        /**
         * capture_last_frame is the only input, and nothing changes on the Java side.
         */
        @Override
        public void stopVideoProcessing(boolean capture_last_frame)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_stopVideoProcessing(this.nativeRef, capture_last_frame);
        }
        private native void native_stopVideoProcessing(long _nativeRef, boolean capture_last_frame);

        /**
         * This and onVideoRecordEnd carry no arguments; they only forward the event.
         */
        @Override
        public void onVideoRecordStart()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onVideoRecordStart(this.nativeRef);
        }
        private native void native_onVideoRecordStart(long _nativeRef);

        @Override
        public void onVideoRecordEnd()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onVideoRecordEnd(this.nativeRef);
        }
        private native void native_onVideoRecordEnd(long _nativeRef);

        /**
         * Both paths are strings passed as given. Nothing here checks that they are non-null or
         * exist before the native call.
         */
        @Override
        public void startFramedataCapture(String capture_path, String dumped_frames_path)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_startFramedataCapture(this.nativeRef, capture_path, dumped_frames_path);
        }
        private native void native_startFramedataCapture(long _nativeRef, String capture_path, String dumped_frames_path);

        /**
         * Takes no arguments; the proxy tracks no capture state, so calling stop without a prior
         * start is handled natively.
         */
        @Override
        public void stopFramedataCapture()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_stopFramedataCapture(this.nativeRef);
        }
        private native void native_stopFramedataCapture(long _nativeRef);

        @Override
        public boolean isVoiceChangerConfigured()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isVoiceChangerConfigured(this.nativeRef);
        }
        private native boolean native_isVoiceChangerConfigured(long _nativeRef);

        /**
         * The path and the delay go through unchanged; the proxy neither opens nor checks the
         * file.
         */
        @Override
        public void writeRecordedAudio(String audio_path_fx, long capture_delay_ms)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_writeRecordedAudio(this.nativeRef, audio_path_fx, capture_delay_ms);
        }
        private native void native_writeRecordedAudio(long _nativeRef, String audio_path_fx, long capture_delay_ms);

        /**
         * Both paths and the volume float go to native code without any Java-side validation.
         */
        @Override
        public void processRecordedAudio(String audio_path_raw, String audio_path_fx, float volume)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_processRecordedAudio(this.nativeRef, audio_path_raw, audio_path_fx, volume);
        }
        private native void native_processRecordedAudio(long _nativeRef, String audio_path_raw, String audio_path_fx, float volume);

        /**
         * The parameter is the concrete HashMap type rather than Map, so callers must build a
         * HashMap. The map, config and listener all go to native code unchanged.
         */
        @Override
        public void startAnalyticsCapture(HashMap<String,String> meta, AnalyticsConfig config, AnalyticsListener analyticsListener)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_startAnalyticsCapture(this.nativeRef, meta, config, analyticsListener);
        }
        private native void native_startAnalyticsCapture(long _nativeRef, HashMap<String,String> meta, AnalyticsConfig config, AnalyticsListener analyticsListener);

        /**
         * Forwards with no arguments; the analytics listener passed at start is not released on
         * the Java side.
         */
        @Override
        public void stopAnalyticsCapture()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_stopAnalyticsCapture(this.nativeRef);
        }
        private native void native_stopAnalyticsCapture(long _nativeRef);

        /**
         * Forwards only the size; this call returns nothing, so the captured frame is not handed
         * back here.
         */
        @Override
        public void captureBlit(int width, int height)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_captureBlit(this.nativeRef, width, height);
        }
        private native void native_captureBlit(long _nativeRef, int width, int height);

        /**
         * Unlike the other process methods, input and output are plain byte arrays. Nothing here
         * checks that the array length fits width, height and input_format.
         */
        @Override
        public byte[] processImageData(byte[] data, int width, int height, CameraOrientation cameraOrientation, boolean isMirrored, PixelFormat input_format, PixelFormat output_format, ProcessImageParams overrideParams)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_processImageData(this.nativeRef, data, width, height, cameraOrientation, isMirrored, input_format, output_format, overrideParams);
        }
        private native byte[] native_processImageData(long _nativeRef, byte[] data, int width, int height, CameraOrientation cameraOrientation, boolean isMirrored, PixelFormat input_format, PixelFormat output_format, ProcessImageParams overrideParams);

        /**
         * Returns the native pixel data for the requested size; this call takes no format
         * argument.
         */
        @Override
        public Data readPixels(int width, int height)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_readPixels(this.nativeRef, width, height);
        }
        private native Data native_readPixels(long _nativeRef, int width, int height);

        /**
         * The enum value is forwarded as given, and null is not rejected on this side.
         */
        @Override
        public void setRenderConsistencyMode(ConsistencyMode mode)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setRenderConsistencyMode(this.nativeRef, mode);
        }
        private native void native_setRenderConsistencyMode(long _nativeRef, ConsistencyMode mode);
    }
    /**
     * The interface methods carry no contract beyond their signatures and the Javadoc below.
     * CppProxy implements each one by forwarding to native code.
     */
    public abstract void addEffectInfoListener(EffectInfoListener listener);

    public abstract void addEffectActivationCompletionListener(EffectActivationCompletionListener listener);

    public abstract void addFaceNumberListener(FaceNumberListener listener);

    public abstract void addFrameDurationListener(FrameDurationListener listener);

    public abstract void addFrameDataListener(FrameDataListener listener);

    public abstract void addCameraPoiListener(CameraPoiListener listener);

    public abstract void addLowLightListener(LowLightListener listener);

    public abstract void removeEffectInfoListener(EffectInfoListener listener);

    public abstract void removeEffectActivationCompletionListener(EffectActivationCompletionListener listener);

    public abstract void removeFaceNumberListener(FaceNumberListener listener);

    public abstract void removeFrameDurationListener(FrameDurationListener listener);

    public abstract void removeFrameDataListener(FrameDataListener listener);

    public abstract void removeCameraPoiListener(CameraPoiListener listener);

    public abstract void removeLowLightListener(LowLightListener listener);

    public abstract void enableAudio(boolean isEnabled);

    public abstract void setEffectVolume(float volume);

    public abstract void playbackPlay();

    public abstract void playbackPause();

    public abstract void playbackStop();

    public abstract EffectManager effectManager();

    public abstract DebugInterface debugInterface();

    public abstract Scene getCurrentScene();

    public abstract EffectPlayerPlaybackState getPlaybackState();

    public abstract InputManager getInputManager();

    public abstract void pushFrame(FullImageData currentFrame);

    public abstract void pushFrameWithNumber(FullImageData currentFrame, long frameNumber);

    /**
     * Named currentFrame here and frameData in the proxy. Overrides match by type and position, so
     * the two names are independent.
     */
    public abstract void pushFrameData(FrameData currentFrame);

    public abstract void surfaceCreated(int width, int height);

    public abstract void surfaceChanged(int width, int height);

    public abstract void surfaceDestroyed();

    public abstract void setRenderTransform(PixelRect region, PixelRect preRotateRegion, boolean mirror180, boolean zFlip);

    public abstract void setUseExtCamTex(boolean use);

    public abstract void setExternalCameraTexture(int textureID, int textureWidth, int textureHeight);

    public abstract Data drawVideoFrame(FrameData frameData, long timeout, PixelFormat targetFormat);

    public abstract Data drawVideoFrameAllocated(FrameData frameData, long timeout, PixelFormat targetFormat, Data allocated);

    public abstract long draw();

    public abstract long drawWithExternalFrameData(FrameData frameData);

    public abstract boolean isDeviceNnCompatible();

    public abstract void setRecognizerOfflineMode(boolean isOffline);

    public abstract void setMaxFaces(int maxFaces);

    public abstract Data processImage(FullImageData imageData, PixelFormat targetFormat, ProcessImageParams overrideParams);

    public abstract Data processImageFrameData(FrameData frameData, PixelFormat target_format, ProcessImageParams override_params);

    /**
     * preview_side_size here corresponds by position to thumbner_side_size in the proxy, and
     * likewise for processVideoFrameData.
     */
    public abstract FrameData processVideoFrame(FullImageData imageData, ProcessImageParams overrideParams, Integer preview_side_size);

    public abstract FrameData processVideoFrameData(FrameData frameData, ProcessImageParams overrideParams, Integer preview_side_size);

    /**
     * The second long is named frame_step here and video_fps in the proxy. Java matches overrides
     * by type and position, so the value passes through under either name.
     */
    public abstract void startVideoProcessing(long duration, long frame_step, CameraOrientation camera_orientation, boolean reset_face_recognizer, boolean mirrorThumbnails);

    public abstract void stopVideoProcessing(boolean capture_last_frame);

    /**
     * Notifies {@link EffectPlayer} instance about video record start.
     */
    public abstract void onVideoRecordStart();

    /**
     * Notifies {@link EffectPlayer} instance about video record end.
     */
    public abstract void onVideoRecordEnd();

    /**
     * Starts capturing FrameData.
     *
     * @param capture_path
     *     capture location.
     * @param dumped_frames_portion_path
     *     location to dump captured frames.
     */
    public abstract void startFramedataCapture(String capture_path, String dumped_frames_portion_path);

    /**
     * Stops capturing FrameData.
     */
    public abstract void stopFramedataCapture();

    /**
     * Checks whether voice changer effect is added to {@link EffectPlayer}.
     *
     * @return true if voice changer effect configured, otherwise false.
     */
    public abstract boolean isVoiceChangerConfigured();

    /**
     * Writes recorded audio to the specified file.
     *
     * @param audio_path_fx Path to the audio file.
     * @param capture_delay_ms capture delay in milliseconds.
     */
    public abstract void writeRecordedAudio(String audio_path_fx, long capture_delay_ms);

    /**
     * Applies voice changer effect to the specified audio.
     *
     * @param audio_path_raw input audio file path.
     * @param audio_path_fx output modified audio file path.
     * @param volume volume of the processed audio.
     */
    public abstract void processRecordedAudio(String audio_path_raw, String audio_path_fx, float volume);

    /**
     * Starts capturing analytics events from feature players.
     *
     * @param meta metadata that helps to identify the stream and source
     * @param config configuration of features to capture and their level of details
     * @param analytics_listener the listener with callbacks to capture analytics events
     */
    public abstract void startAnalyticsCapture(HashMap<String, String> meta, AnalyticsConfig config, AnalyticsListener analytics_listener);

    /**
     * Stops capturing analytics events from feature players.
     */
    public abstract void stopAnalyticsCapture();

    /**
     * Captures the currently rendered frame.
     *
     * @param width captured frame width.
     * @param height captured frame height.
     */
    public abstract void captureBlit(int width, int height);

    /**
     * Processes a raw image data buffer, i.e. byte array, and returns processed data.
     *
     * @param data image to process
     * @param inputWidth image width
     * @param inputHeight image height
     * @param cameraOrientation current camera orientation
     * @param mirror flag indicating whether the image should be mirrored or not
     * @param input_format input frame format
     * @param output_format output frame format
     * @param overrideParams processing parameters
     *
     * @return processed frame
     */
    public abstract byte[] processImageData(byte[] data, int inputWidth, int inputHeight, CameraOrientation cameraOrientation, boolean mirror, PixelFormat input_format, PixelFormat output_format, ProcessImageParams overrideParams);

    /**
     * Read data from current framebuffer
     *
     * @param width image width
     * @param height image height
     *
     * @return pixel data
     */
    public abstract Data readPixels(int width, int height);

    /**
     * Sets the render consistency mode.
     *
     * @param mode consistency mode to be used
     */
    public abstract void setRenderConsistencyMode(ConsistencyMode mode);
}
