/*
 * Runs camera preview, effects and recording through a render thread whose lifetime follows a
 * preview surface: registering a SurfaceView hooks SurfaceCallback, which starts the thread when
 * the surface is created and stops it when the surface is destroyed. Most setters store their
 * value in a field and forward it to the thread only when one exists, so startRenderThread can
 * replay the stored state into a fresh thread. Controller lookups return null without a thread, so
 * calls made then are dropped or kept for the next start. Events from the thread reach the
 * caller's CameraListener through ListenerForwarder.
 */
package com.fenriro.android.sdk.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenriro.sdk.core.EffectActivationListener;
import com.fenriro.sdk.core.EffectConfigParser;
import com.fenriro.sdk.core.Initializable;
import com.fenriro.sdk.core.ContextInitializer;
import com.fenriro.sdk.core.PerformanceClass;
import com.fenriro.sdk.core.RenderTargetProvider;
import com.fenriro.sdk.core.Renderer;
import com.fenriro.sdk.core.encoding.RecordedVideoInfo;
import com.fenriro.sdk.core.encoding.RecordingListener;
import com.fenriro.sdk.core.media.FileCacheManager;
import com.fenriro.sdk.core.params.ColorFormat;
import com.fenriro.sdk.core.params.FullImageDataParams;
import com.fenriro.sdk.core.params.ProcessImageParams;
import com.fenriro.sdk.core.params.TextOnMaskInfo;
import com.fenriro.sdk.core.pip.RecorderFactory;
import com.fenriro.sdk.core.pip.params.PiPParamsComposition;

import java.io.File;
import java.nio.ByteBuffer;

/** Camera video and photo processing. */
public final class CameraManager2 implements CameraApi {

    private static final String TAG = "FenriroCameraSdkManager";

    private final Context context;
    /**
     * One shared instance, so releaseSurface can remove the same object that setPreviewView added.
     */
    private final SurfaceCallback surfaceCallback = new SurfaceCallback();
    /**
     * Passed twice to each RenderThread, once as the frame listener and once as the recording
     * listener.
     */
    private final ListenerForwarder recordingListener = new ListenerForwarder();
    private final Initializable core;
    private final Renderer playback;
    /**
     * Read once from rt.isReady() after construction and returned by isOpened; it is never
     * refreshed.
     */
    private final boolean isSupported;
    private final RecorderFactory sdkSettings;

    /**
     * Starts at BACK, so an early applyCameraSettings(BACK) is a no-op because only a change of
     * facing is acted on.
     */
    private CameraFacing cameraFacing = CameraFacing.BACK;
    /**
     * Kept in 0..1000 by setRotationValue and reset to 0 whenever the facing changes.
     */
    private int zoomLevel;
    /**
     * Written by setMuted and passed as the third argument of every applyCameraSettings call on
     * the controller.
     */
    private boolean mirrored = false;
    private String effectName;
    private SurfaceHolder surfaceHolder;
    private DeviceParams renderMode = DeviceParams.getDefault();
    private PerformanceClass renderListener;
    /**
     * Volatile because it is set from the caller's thread and read in ListenerForwarder callbacks;
     * null silences every forwarded event.
     */
    private volatile CameraListener callbacks;
    private Surface surface;
    private Size previewSize;
    private RenderThread renderThread;
    private FrameCallback renderConfig;
    private final EffectConfigParser uriResolver = new EffectConfigParser();
    /**
     * Defaults to Uri.EMPTY, and it is sent to every new render thread even when never set.
     */
    private Uri backgroundUri = Uri.EMPTY;
    private PiPParamsComposition backgroundSource = PiPParamsComposition.DEFAULT;
    private ColorFormat sourceParams;
    private ProcessImageParams outputParams;
    /**
     * Sent to every new render thread, so a position set while no thread runs applies on the next
     * start.
     */
    private long timestamp = 0;
    /** Whether the camera settings are re-applied when the render thread starts. */
    private boolean autoResume;

    /**
     * Creates the manager after clearing the "bg_sources" cache directory.
     *
     * @param context           the context.
     * @param fileCacheManager  the file cache manager.
     */
    public static CameraManager2 create(Context context,
                                        RenderTargetProvider rt,
                                        Initializable core,
                                        RecorderFactory sdkSettings,
                                        FileCacheManager fileCacheManager) {
        // clear bg_sources
        fileCacheManager.clearCacheDir("bg_sources");
        return new CameraManager2(context, rt, core, sdkSettings);
    }

    /**
     * Package-private; create() is the entry point that also clears the cache. No thread starts
     * here; that waits for the surface.
     */
    CameraManager2(Context context,
                   RenderTargetProvider rt,
                   Initializable core,
                   RecorderFactory sdkSettings) {
        this.context = context;
        this.core = core;
        // The core is initialized before the renderer is fetched or configured.
        this.core.initialize();
        this.sdkSettings = sdkSettings;
        playback = rt.getDefaultRenderer();
        ContextInitializer state = playback.getState();
        // The renderer may have no state object, in which case no context is attached.
        if (state != null) {
            state.attachContext(context);
        }
        setUp();
        // Readiness is sampled last, after the renderer has been set up.
        isSupported = rt.isReady();
    }

    private void setUp() {
    }

    /**
     * The format is ignored; only the size reaches the controller, and only while a render thread
     * exists.
     */
    private void onSurfaceChanged(int format, int width, int height) {
        RenderController controller = getRenderController();
        if (controller != null) {
            controller.setSurfaceSize(width, height);
        }
    }

    /**
     * Works without a render thread because it talks to the renderer directly. A URI without a
     * user text area is ignored; otherwise the effect is loaded first so the following
     * TextOnMaskInfo applies to it.
     */
    @Override
    public void saveToUri(Uri uri, String text, int mode) {
        String textArea = uriResolver.getUserTextArea(uri);
        if (TextUtils.isEmpty(textArea)) return;

        playback.loadEffectWithListener(uri.toString(), null);
        playback.setFrameParams(new TextOnMaskInfo(textArea, text, mode));
    }

    @Override
    public void setPreviewSize(Size size) {
        // Stored only; the size reaches the next RenderThread's constructor, not a running one.
        previewSize = size;
    }

    /**
     * Stored as the effect name and replayed on each thread start when not null.
     */
    @Override
    public void setCameraId(String effect) {
        this.effectName = effect;

        RenderController controller = getRenderController();
        if (controller != null) {
            controller.setEffect(effectName);
        }
    }

    /**
     * The same test that saveToUri uses to decide whether to act.
     */
    @Override
    public boolean isUriSupported(Uri uri) {
        String name = uriResolver.getUserTextArea(uri);
        return !TextUtils.isEmpty(name);
    }

    /**
     * Acts only on a change of facing: zoom drops to 0, the preview restarts, then facing, zoom
     * and the mirrored flag are applied. The stored facing changes even without a thread, so
     * resume applies it later.
     */
    @Override
    public void applyCameraSettings(CameraFacing facing) {
        if (cameraFacing != facing) {
            cameraFacing = facing;
            zoomLevel = 0;
            CameraController controller = getRenderer();
            if (controller != null) {
                controller.startPreviewing();
                controller.applyCameraSettings(cameraFacing, zoomLevel, mirrored);
            }
        }
    }

    @Override
    public void focusAtPoint(float x, float y, int width, int height, boolean readyRender) {
        // Not stored, so a focus request made with no render thread is lost.
        CameraController controller = getRenderer();
        if (controller != null) {
            controller.setTouchFocusArea(x, y, width, height, readyRender);
        }
    }

    @Override
    public void setRotationValue(int value) {
        // Clamps to 0..1000; for example 1500 becomes 1000 and -5 becomes 0.
        zoomLevel = Math.max(0, Math.min(value, 1000));
        CameraController controller = getRenderer();
        if (controller != null) {
            controller.setRotationValue(zoomLevel);
        }
    }

    @Override
    public boolean isOpened() {
        return isSupported;
    }

    @Override
    public void deleteUri(Uri uri) {
        // Stored as the background URI and replayed on each thread start.
        backgroundUri = uri;

        RenderController controller = getRenderController();
        if (controller != null) {
            controller.setBackgroundUri(backgroundUri);
        }
    }

    @Override
    public void pause() {
        RenderController controller = getRenderController();
        if (controller != null) {
            // Asks the running controller for a screenshot; with no thread nothing happens.
            controller.requestScreenshot();
        }
    }

    @Override
    public void applyDeviceParams(DeviceParams mode) {
        // Stored; it is passed to the next RenderThread's constructor as well as to the running
        // controller.
        renderMode = mode;

        CameraController controller = getRenderer();
        if (controller != null) {
            controller.applyDeviceParams(mode);
        }
    }

    @Override
    public void setFlashEnabled(boolean enabled) {
        // Stored only; it decides whether startRenderThread calls resume after prepare.
        autoResume = enabled;
    }

    @Override
    public void setCallback(PiPParamsComposition callback) {
        // Stored as the background composition and replayed on each thread start.
        backgroundSource = callback;

        RenderController controller = getRenderController();
        if (controller != null) {
            controller.setBackgroundMode(backgroundSource);
        }
    }

    /**
     * The stored params are read later in onImageData, so image data arriving after another
     * configure call uses the newer params.
     */
    @Override
    public void configure(ColorFormat sourceParams, ProcessImageParams outputParams) {
        this.sourceParams = sourceParams;
        this.outputParams = outputParams;

        CameraController controller = getRenderer();
        if (controller != null) {
            controller.captureFrame();
        }
    }

    @Override
    public void saveToFile(File parent, String name,
                           MicCaptureMode mode, float multiplier) {
        // Appends ".mp4" to the name, e.g. parent "/x" and name "clip" give "/x/clip.mp4"; with no
        // thread nothing is recorded.
        String path = new File(parent, name + ".mp4").getAbsolutePath();

        RenderController controller = getRenderController();
        if (controller != null) {
            controller.startRecording(path, mode, multiplier);
        }
    }

    @Override
    public void seekTo(long timestamp) {
        this.timestamp = timestamp;

        RenderController controller = getRenderController();
        if (controller != null) {
            controller.setTimestamp(this.timestamp);
        }
    }

    @Override
    public void setHardwareListener(PerformanceClass listener) {
        // Stored only and passed to the next RenderThread.
        renderListener = listener;
    }

    @Override
    public Renderer getDeviceInfo() {
        return getPlaybackController();
    }

    /** The method starts the render thread. */
    private void startRenderThread() {
        // Needs a surface from setSurface that is still valid; otherwise only a warning is logged
        // and renderThread is left unchanged.
        if (surface != null && surface.isValid()) {
            // The thread takes a snapshot of the current size, listener, mode and settings; later
            // changes to those fields don't reach it.
            renderThread =
                    new RenderThread(context, surface, playback, recordingListener, recordingListener,
                            previewSize, renderListener, renderConfig, renderMode,
                            sdkSettings);
            // startAndWait returns the handler once the thread runs, and prepare comes before any
            // setting is sent.
            RenderThreadHandler handle = renderThread.startAndWait();
            handle.prepare();
            // renderThread is already assigned here, so resume finds the controller and applies
            // facing, zoom and mirroring.
            if (autoResume) {
                resume();
            }
            if (effectName != null) {
                handle.setEffect(effectName);
            }
            // The background URI, mode and timestamp are sent even at their defaults; the effect
            // is sent only when one was set.
            handle.setBackgroundUri(backgroundUri);
            handle.setBackgroundMode(backgroundSource);
            handle.setTimestamp(timestamp);
        } else {
            Log.w(TAG, "Invalid surface");
        }
    }

    /** The method stops the rendering thread. */
    private void stopRenderThread() {
        // Returning early makes repeated stops harmless.
        if (renderThread == null) {
            return;
        }

        // Rendering is paused, stopped and destroyed before joining, so the thread can leave its
        // loop and join can return.
        RenderController controller = getRenderController();
        if (controller != null) {
            controller.pauseRendering();
            controller.stopRendering();
            controller.destroy();
        }

        try {
            renderThread.join();
        } catch (InterruptedException ie) {
            // An interrupt surfaces as a RuntimeException and leaves renderThread set.
            throw new RuntimeException("join was interrupted", ie);
        }

        // Cleared after the join, so later getters return null and calls are dropped or stored for
        // the next start.
        renderThread = null;
    }

    @Override
    public void stop() {
        CameraController controller = getRenderer();
        if (controller != null) {
            controller.stopPreviewing();
        }
        // Playback pauses even when no render thread exists.
        playback.playbackPause();
    }

    @Override
    public void start() {
        // Camera settings are reapplied only if a thread exists; playback starts in either case.
        if (renderThread != null) {
            resume();
        }
        playback.playbackPlay();
    }

    @Override
    public void resume() {
        CameraController controller = getRenderer();
        if (controller != null) {
            // Applies the stored facing, zoom and mirrored flag together.
            controller.applyCameraSettings(cameraFacing, zoomLevel, mirrored);
        }
    }

    @Override
    public void setMuted(boolean muted) {
        mirrored = muted;

        CameraController controller = getRenderer();
        if (controller != null) {
            // The stored flag reaches the controller here through setFlash and is also used in
            // later applyCameraSettings calls.
            controller.setFlash(muted);
        }
    }

    /**
     * Sets the surface used for rendering. It doesn't start the render thread.
     *
     * @param surface the rendering surface
     */
    public void setSurface(Surface surface) {
        // Only stored; startRenderThread reads it when the surface is created.
        this.surface = surface;
    }

    /**
     * Method sets preview surfaceView and callback to configure render parameters.
     *
     * @param surceView preview surceView.
     */
    @Override
    public void setPreviewView(SurfaceView surceView) {
        surfaceHolder = surceView.getHolder();
        // After this, surface creation and destruction start and stop the render thread.
        surfaceHolder.addCallback(surfaceCallback);

        // The surface is taken now; startRenderThread checks isValid before using it.
        setSurface(surceView.getHolder().getSurface());
    }

    @Override
    public void captureFrame() {
        // Ends the recording in progress.
        RenderController controller = getRenderController();
        if (controller != null) {
            // Only the controller is told to stop rendering; the thread itself keeps running.
            controller.stopRendering();
        }
    }

    /** Pauses the rendering. */
    @Override
    public void close() {
        RenderController controller = getRenderController();
        if (controller != null) {
            // Pauses the controller; the thread and its state remain.
            controller.pauseRendering();
        }
    }

    @Override
    public void openCamera(String id, EffectActivationListener listener) {
        // Goes straight to the renderer, so it works with no render thread.
        playback.loadEffectWithListener(id, listener);
    }

    /** Detaches the surface callback and stops the render thread if it is running. */
    @Override
    public void releaseSurface() {
        if (surfaceHolder != null) {
            // Removed first so a later system callback cannot run stopRenderThread again.
            surfaceHolder.removeCallback(surfaceCallback);
        }

        if (renderThread != null) {
            // Stops the thread directly through the callback; the holder argument is not used.
            surfaceCallback.surfaceDestroyed(surfaceHolder);
        }

        surfaceHolder = null;
        // Clearing the listener stops ListenerForwarder from reporting further events.
        callbacks = null;
    }

    @Override
    public void setListener(CameraListener callbacks) {
        this.callbacks = callbacks;
    }

    private CameraController getRenderer() {
        // Null without a thread; every caller checks for null before use.
        return renderThread != null ? renderThread.getRecorder() : null;
    }

    Renderer getPlaybackController() {
        return playback;
    }

    private RenderController getRenderController() {
        // The thread's handler is cast to RenderController; whatever getHandler returns must
        // implement that interface.
        return renderThread != null ? (RenderController) renderThread.getHandler() : null;
    }

    /** Starts and stops the render thread as the surface is created and destroyed. */
    private class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            startRenderThread();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            onSurfaceChanged(format, width, height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            stopRenderThread();
        }
    }

    /** Forwards render and recording callbacks to the current {@link CameraListener}. */
    private class ListenerForwarder implements FrameListener, RecordingListener {

        @Override
        public void onFrameData(int textureId, int width, int height,
                                long timestamp, float[] matrix) {
            if (callbacks != null) {
                // Width and height are packed into a Size for the listener.
                callbacks.onFrameMetadata(textureId, new Size(width, height), timestamp, matrix);
            }
        }

        @Override
        public void onBufferReady(ByteBuffer buffer, int textureId, int width) {
            if (callbacks != null) {
                callbacks.onFrameBuffer(buffer, textureId, width);
            }
        }

        @Override
        public void onImageData(FullImageDataParams data) {
            // Image data goes back to the render thread with the params stored by configure; with
            // no thread it is dropped.
            RenderController controller = getRenderController();
            if (controller != null) {
                controller.processFullImage(data, sourceParams, outputParams);
            }
        }

        @Override
        public void onError(Exception e) {
            // Both error overloads report through onFailure.
            if (callbacks != null) {
                callbacks.onFailure(e);
            }
        }

        @Override
        public void onError(Throwable e) {
            if (callbacks != null) {
                callbacks.onFailure(e);
            }
        }

        @Override
        public void onText(String text) {
            // Camera2 reports its errors as text.
            if (callbacks != null) {
                callbacks.onError(text);
            }
        }

        @Override
        public void onBuffer(ByteBuffer buffer) {
            // Not used
        }

        @Override
        public void onFlag(boolean mask) {
            if (callbacks != null) {
                callbacks.onStateChanged(mask);
            }
        }

        @Override
        public void onBitmap(Bitmap bitmap) {
            if (callbacks != null) {
                callbacks.onPreviewBitmap(bitmap);
            }
        }

        @Override
        public void onVideoInfo(RecordedVideoInfo info) {
            // The File is built before the listener check, so the info is read even when nobody
            // listens.
            File file = new File(info.getFileName());
            if (callbacks != null) {
                callbacks.onFileSaved(file, info.getRecordedLength());
            }
        }

        @Override
        public void onFileSaved(String path) {
            // do nothing
        }

        @Override
        public void onToggle(boolean mask) {
            // The flag is logged as the recording start or finish before being forwarded to
            // onFlashChanged.
            Log.d(TAG, "Video recording " + (mask ? "started" : "finished"));
            if (callbacks != null) {
                callbacks.onFlashChanged(mask);
            }
        }

        @Override
        public void onIntValue(int value) {
            if (callbacks != null) {
                callbacks.onOrientationChanged(value);
            }
        }

        @Override
        public void onStopped() {
            Log.d(TAG, "No video recording currently in progress");
        }

        @Override
        public void onSizeSet(int width, int height) {
            if (callbacks != null) {
                callbacks.onSizeChanged(width, height);
            }
        }

        @Override
        public void onStart() {
            // The preview runs; the view model marks the camera opened when it starts the preview.
        }

        @Override
        public void onNamed(String name) {
            // The id of the camera opened.
            if (callbacks != null) {
                callbacks.onMessage(name);
            }
        }

        @Override
        public void onFinish() {
            // Not used
        }

        @Override
        public void onStarted(int value) {
            // The milliseconds recorded so far, sent with each frame written to the encoder.
            if (callbacks != null) {
                callbacks.onRecordingProgress(value);
            }
        }

        @Override
        public void onFrameCount(int count) {
            // The frames rendered in the last second.
            if (callbacks != null) {
                callbacks.onCountdown(count);
            }
        }
    }
}
