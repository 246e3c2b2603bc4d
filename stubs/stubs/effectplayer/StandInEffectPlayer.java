// Stands in for the effect player of the native effect engine (libfenriro), which draws AR masks
// and effects on camera and video frames. A renderer is not rebuilt here: this player draws
// nothing. It keeps what the SDK hands it (frames, surface size, playback state, effect volume
// and size, the effect loaded through its StandInEffectManager, touches through its
// StandInInputManager), and processImage gives the frame back unchanged.
package stubs.effectplayer;

import com.fenriro.sdk.core.params.CameraOrientation;
import com.fenriro.sdk.effect_player.AnalyticsConfig;
import com.fenriro.sdk.effect_player.AnalyticsListener;
import com.fenriro.sdk.effect_player.CameraPoiListener;
import com.fenriro.sdk.effect_player.ConsistencyMode;
import com.fenriro.sdk.effect_player.DebugInterface;
import com.fenriro.sdk.effect_player.EffectActivationCompletionListener;
import com.fenriro.sdk.effect_player.EffectInfoListener;
import com.fenriro.sdk.effect_player.EffectManager;
import com.fenriro.sdk.effect_player.EffectPlayer;
import com.fenriro.sdk.effect_player.EffectPlayerConfiguration;
import com.fenriro.sdk.effect_player.EffectPlayerPlaybackState;
import com.fenriro.sdk.effect_player.FaceNumberListener;
import com.fenriro.sdk.effect_player.FrameDataListener;
import com.fenriro.sdk.effect_player.FrameDurationListener;
import com.fenriro.sdk.effect_player.InputManager;
import com.fenriro.sdk.effect_player.LowLightListener;
import com.fenriro.sdk.effect_player.ProcessImageParams;
import com.fenriro.sdk.scene.Scene;
import com.fenriro.sdk.types.Data;
import com.fenriro.sdk.types.FrameData;
import com.fenriro.sdk.types.FullImageData;
import com.fenriro.sdk.types.PixelFormat;
import com.fenriro.sdk.types.PixelRect;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Listener registrations, render transforms, audio and video processing calls are dropped here,
 * and most render and process methods return null or -1 where a device's native player renders.
 * draw only reports the number of the last pushed frame. pushFrame numbers frames itself, one past
 * the last, so the first frame pushed is 0. processImage copies the first plane row by row,
 * leaving out any stride padding.
 */
public final class StandInEffectPlayer implements EffectPlayer {
    private final StandInEffectManager effectManager;
    private final StandInInputManager inputManager = new StandInInputManager();
    private volatile EffectPlayerPlaybackState playbackState = EffectPlayerPlaybackState.STOPPED;
    private volatile FullImageData lastFrame;
    private volatile long lastFrameNumber = -1;
    private volatile int surfaceWidth;
    private volatile int surfaceHeight;
    private volatile int maxFaces;
    private volatile ConsistencyMode consistencyMode = ConsistencyMode.SYNCHRONOUS;

    StandInEffectPlayer(EffectPlayerConfiguration configuration) {
        effectManager = new StandInEffectManager(configuration.getFxWidth(), configuration.getFxHeight());
    }

    @Override public void addEffectInfoListener(EffectInfoListener listener) { }
    @Override public void addEffectActivationCompletionListener(EffectActivationCompletionListener listener) { }
    @Override public void addFaceNumberListener(FaceNumberListener listener) { }
    @Override public void addFrameDurationListener(FrameDurationListener listener) { }
    @Override public void addFrameDataListener(FrameDataListener listener) { }
    @Override public void addCameraPoiListener(CameraPoiListener listener) { }
    @Override public void addLowLightListener(LowLightListener listener) { }
    @Override public void removeEffectInfoListener(EffectInfoListener listener) { }
    @Override public void removeEffectActivationCompletionListener(EffectActivationCompletionListener listener) { }
    @Override public void removeFaceNumberListener(FaceNumberListener listener) { }
    @Override public void removeFrameDurationListener(FrameDurationListener listener) { }
    @Override public void removeFrameDataListener(FrameDataListener listener) { }
    @Override public void removeCameraPoiListener(CameraPoiListener listener) { }
    @Override public void removeLowLightListener(LowLightListener listener) { }

    @Override public void enableAudio(boolean isEnabled) { }

    @Override
    public void setEffectVolume(float volume) {
        effectManager.setEffectVolume(volume);
    }

    @Override public void playbackPlay() { playbackState = EffectPlayerPlaybackState.PLAYING; }
    @Override public void playbackPause() { playbackState = EffectPlayerPlaybackState.PAUSED; }
    @Override public void playbackStop() { playbackState = EffectPlayerPlaybackState.STOPPED; }

    @Override public EffectManager effectManager() { return effectManager; }
    @Override public DebugInterface debugInterface() { return null; }
    @Override public Scene getCurrentScene() { return null; }
    @Override public EffectPlayerPlaybackState getPlaybackState() { return playbackState; }
    @Override public InputManager getInputManager() { return inputManager; }

    @Override
    public void pushFrame(FullImageData currentFrame) {
        pushFrameWithNumber(currentFrame, lastFrameNumber + 1);
    }

    @Override
    public void pushFrameWithNumber(FullImageData currentFrame, long frameNumber) {
        lastFrame = currentFrame;
        lastFrameNumber = frameNumber;
    }

    @Override public void pushFrameData(FrameData currentFrame) { }

    @Override
    public void surfaceCreated(int width, int height) {
        surfaceChanged(width, height);
    }

    @Override
    public void surfaceChanged(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void surfaceDestroyed() {
        surfaceChanged(0, 0);
    }

    @Override public void setRenderTransform(PixelRect region, PixelRect preRotateRegion, boolean mirror180, boolean zFlip) { }
    @Override public void setUseExtCamTex(boolean use) { }
    @Override public void setExternalCameraTexture(int textureID, int textureWidth, int textureHeight) { }
    @Override public Data drawVideoFrame(FrameData frameData, long timeout, PixelFormat targetFormat) { return null; }
    @Override public Data drawVideoFrameAllocated(FrameData frameData, long timeout, PixelFormat targetFormat, Data allocated) { return null; }

    /** The number of the last frame pushed, which a device's player draws as given; -1 while there is none. */
    @Override
    public long draw() {
        return lastFrame != null ? lastFrameNumber : -1;
    }

    @Override public long drawWithExternalFrameData(FrameData frameData) { return -1; }
    @Override public boolean isDeviceNnCompatible() { return false; }
    @Override public void setRecognizerOfflineMode(boolean isOffline) { }

    @Override
    public void setMaxFaces(int maxFaces) {
        this.maxFaces = maxFaces;
    }

    /** The image's first plane, its rows packed, as it came: no effect is drawn on it. */
    @Override
    public Data processImage(FullImageData imageData, PixelFormat targetFormat, ProcessImageParams overrideParams) {
        final ByteBuffer plane = imageData.getPlane(0);
        if (plane == null) {
            return new Data(null);
        }
        final int rowBytes = imageData.getWidth() * imageData.getPixelStride(0);
        final ByteBuffer out = ByteBuffer.allocateDirect(rowBytes * imageData.getHeight());
        for (int y = 0; y < imageData.getHeight(); y++) {
            final ByteBuffer row = plane.duplicate();
            row.position(y * imageData.getRowStride(0));
            row.limit(row.position() + rowBytes);
            out.put(row);
        }
        out.rewind();
        return new Data(out);
    }

    @Override public Data processImageFrameData(FrameData frameData, PixelFormat targetFormat, ProcessImageParams overrideParams) { return null; }
    @Override public FrameData processVideoFrame(FullImageData imageData, ProcessImageParams overrideParams, Integer previewSideSize) { return null; }
    @Override public FrameData processVideoFrameData(FrameData frameData, ProcessImageParams overrideParams, Integer previewSideSize) { return null; }
    @Override public void startVideoProcessing(long duration, long frameStep, CameraOrientation cameraOrientation, boolean resetFaceRecognizer, boolean mirrorThumbnails) { }
    @Override public void stopVideoProcessing(boolean captureLastFrame) { }
    @Override public void onVideoRecordStart() { }
    @Override public void onVideoRecordEnd() { }
    @Override public void startFramedataCapture(String capturePath, String dumpedFramesPortionPath) { }
    @Override public void stopFramedataCapture() { }
    @Override public boolean isVoiceChangerConfigured() { return false; }
    @Override public void writeRecordedAudio(String audioPathFx, long captureDelayMs) { }
    @Override public void processRecordedAudio(String audioPathRaw, String audioPathFx, float volume) { }
    @Override public void startAnalyticsCapture(HashMap<String, String> meta, AnalyticsConfig config, AnalyticsListener analyticsListener) { }
    @Override public void stopAnalyticsCapture() { }
    @Override public void captureBlit(int width, int height) { }
    @Override public byte[] processImageData(byte[] data, int inputWidth, int inputHeight, CameraOrientation cameraOrientation, boolean mirror, PixelFormat inputFormat, PixelFormat outputFormat, ProcessImageParams overrideParams) { return data; }
    @Override public Data readPixels(int width, int height) { return null; }

    @Override
    public void setRenderConsistencyMode(ConsistencyMode mode) {
        consistencyMode = mode;
    }

    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    public int getMaxFaces() {
        return maxFaces;
    }

    public ConsistencyMode getConsistencyMode() {
        return consistencyMode;
    }
}
