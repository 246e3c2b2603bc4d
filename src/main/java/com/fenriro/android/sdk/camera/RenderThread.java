package com.fenriro.android.sdk.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLES31Ext;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.fenriro.sdk.core.PerformanceClass;
import com.fenriro.sdk.core.Renderer;
import com.fenriro.sdk.core.encoding.AudioSource;
import com.fenriro.sdk.core.encoding.RecordedVideoInfo;
import com.fenriro.sdk.core.encoding.RecordingHandler;
import com.fenriro.sdk.core.encoding.RecordingListener;
import com.fenriro.sdk.core.extensions.TimeUnits;
import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.EglOutputSurface;
import com.fenriro.sdk.core.gl.Framebuffer;
import com.fenriro.sdk.core.gl.GlUtils;
import com.fenriro.sdk.core.gl.OffscreenSurface;
import com.fenriro.sdk.core.gl.Viewport;
import com.fenriro.sdk.core.gl.blur.GlDrawer;
import com.fenriro.sdk.core.gl.blur.LutDrawer;
import com.fenriro.sdk.core.lut.LutUtils;
import com.fenriro.sdk.core.params.CameraOrientation;
import com.fenriro.sdk.core.params.ColorFormat;
import com.fenriro.sdk.core.params.FullImageDataParams;
import com.fenriro.sdk.core.params.ProcessImageParams;
import com.fenriro.sdk.core.pip.Recorder;
import com.fenriro.sdk.core.pip.RecorderFactory;
import com.fenriro.sdk.core.pip.params.PiPParamsComposition;
import com.fenriro.sdk.core.thread.BaseWorkThread;

import java.io.File;
import java.io.FileInputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * RenderThread renders camera frames with effects to the preview surface and the encoder, and prepares photos.
 */
class RenderThread extends BaseWorkThread<RenderThreadHandler> {

    private static final String TAG = "RenderThread";

    private final FrameListenerHandler callback;
    private final FrameListener listener;
    private final PerformanceClass sourceSettings;

    /**
     * Starts at 720x1280 and is recomputed by surfaceChanged from the view size. The composited
     * frame is drawn into the window through this region.
     */
    private Viewport cropRegion = new Viewport(new Size(720, 1280));

    /**
     * Recording lifecycle. startRecording moves NO_RECORDING to RECORD_PENDING, and the first
     * frame written to an encoder moves it to RECORD_IN_PROGRESS. cancelRecording returns it to
     * NO_RECORDING, a pending recording once its first frame is written.
     */
    private enum RecordState {
        NO_RECORDING,
        RECORD_PENDING,
        RECORD_IN_PROGRESS;
    }

    private RecordState recordState = RecordState.NO_RECORDING;
    /** A stop asked for while the recording was pending. */
    private boolean stopRequested;
    private final Size previewSize;


    private final Context context;
    private final Renderer renderer;
    private EglOutputSurface windowSurface;
    private Framebuffer frameBuffer;

    private int textureId;
    private SurfaceTexture cameraTexture;

    private EglOutputSurface textureSurface;

    private final RecordStartHandler startThread;

    private CameraHandler recorder;

    private boolean iterationEnabled = true;
    private VideoRecorder activeEncoder;

    private final Surface surface;

    private final RecorderFactory soundFactory;
    private Recorder uriConsumer;

    private Framebuffer textureFrameBuffer;
    private Framebuffer drawFrameBuffer;

    private final OverlayRenderer audioSource;
    private double speed = 1D;
    private long recordStartNanos;
    private final RecordingHandler videoWriter;

    private boolean screenshotRequested;
    private boolean photoRequested;
    private Framebuffer photoFrameBuffer;

    private final FrameCallback frameSink;
    private final DeviceParams glFrameSink;

    private int frameCount;
    private int fpsTime;
    /** The length recorded into the current file, as last sent with a written frame. */
    private int recordedMs;
    /** The length of the file last stopped, which its file-ready message reports. */
    private int stoppedMs;

    private CameraThreadHandler photoSaver;
    private CameraThread cameraThread;

    private GlDrawer effectProcessor;
    private String lutPath;
    private LutDrawer lutEffect;

    private volatile boolean drawDebugEnabled = false;
    private volatile boolean frameSinkEnabled = false;

    public RenderThread(Context context, Surface surface, Renderer renderer, FrameListener listener, RecordingListener recordingListener, Size previewSize, PerformanceClass sourceSettings, FrameCallback frameSink, DeviceParams glFrameSink, RecorderFactory recorderFactory) {
        super("RenderThread");
        this.context = context;
        this.renderer = renderer;
        this.previewSize = previewSize;
        this.sourceSettings = sourceSettings;
        this.videoWriter = new RecordingHandler(recordingListener);
        this.frameSink = frameSink;
        this.glFrameSink = glFrameSink;
        this.surface = surface;
        this.listener = listener;
        callback = new FrameListenerHandler(listener);
        // Started and waited for here so postStart can be used as soon as recording is requested.
        // Encoder startup then runs off the render thread.
        startThread = new RecordStartThread().startAndWait();
        this.soundFactory = recorderFactory;
        audioSource = new OverlayRenderer(previewSize);
    }

    /**
     * reads the current frame and passes it to the callback as a bitmap
     */
    private void saveScreenshot() {
        if (frameBuffer != null) {
            final int width = frameBuffer.getWidth();
            final int height = frameBuffer.getHeight();
            // glReadPixels reads from the bound framebuffer, so frameBuffer must be bound first.
            // Rebinding 0 afterwards keeps later draws off it.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.getFramebufferId());
            readPixelsToBitmap(width, height);
            // set the default framebuffer
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    /**
     * Renders the photo at preview size into a new framebuffer and hands it to the save thread.
     * The fields are read into locals once. If either is null, photoRequested stays set and the
     * capture is retried on the next rendered frame.
     */
    private void capturePhoto() {
        final Framebuffer photoBuffer = photoFrameBuffer;
        final CameraThreadHandler photoSaveThread = photoSaver;
        if (photoBuffer != null && photoSaveThread != null) {
            photoRequested = false;
            int width = previewSize.getWidth();
            int height = previewSize.getHeight();
            final Framebuffer framebuffer = Framebuffer.create(width, height, false);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer.getFramebufferId());
            GLES20.glViewport(0, 0, width, height);
            renderer.captureBlit(width, height);
            // Waits for the GPU to finish, so the save thread, built on the same eglCore, reads a
            // complete image.
            GLES20.glFinish();
            photoSaveThread.postFrame(framebuffer);
            // Clearing the saver makes the next takePhoto start a new save thread. The posted
            // framebuffer is not kept here.
            photoSaver = null;
            photoFrameBuffer = null;
            photoBuffer.release();
        }
    }

    /**
     * Releases GL objects held by this thread, then detaches the context. eglCore itself is
     * released afterwards in onExit.
     */
    private void releaseGL() {
        Log.d(TAG, "releaseGL");
        audioSource.release();
        if (frameBuffer != null) {
            frameBuffer.release();
            frameBuffer = null;
        }
        if (windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }
        int[] args = new int[1];
        args[0] = textureId;
        GLES20.glDeleteTextures(1, args, 0);
        // Detached last, after the deletes that need a current context.
        eglCore.makeNothingCurrent();
    }


    private void stopEncoder() {
        if (activeEncoder != null) {
            activeEncoder.stopRecording();
        }
        stoppedMs = recordedMs;
        // Let go at once: its file-ready message queues behind the record taps that came while a
        // long file was written, and the recording such a tap starts must not write into it.
        stopEncoding();
    }

    private EglCore eglCore;

    /**
     * Prepares GL rendering parameters.
     *
     * @param surface Surface through which preview is drawn.
     */
    private void prepareGl(Surface surface) {
        Log.d("EglCore", "createWindowSurfaceBase, prepareGl = " + surface);
        // The window surface has to be current before the GL state calls below, since they apply
        // to the current context.
        windowSurface = new EglOutputSurface(eglCore, surface, false);
        windowSurface.makeCurrent();

        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);

        GlUtils.checkGlError("prepareGl");

        renderer.surfaceCreated(0, 0);
        textureId = GlUtils.createExternalTexture();
        cameraTexture = new SurfaceTexture(textureId);
        cameraTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
        // No drawing happens in this callback, because renderIteration drives drawing. The
        // listener runs on this thread's handler.
        cameraTexture.setOnFrameAvailableListener(surfaceTexture -> {
        }, getHandler());
        // Drawing into this surface produces frames on cameraTexture, which drawCameraFrame then
        // latches.
        textureSurface = new EglOutputSurface(eglCore, cameraTexture);
    }

    /**
     * draws the frame to the encoder, which is used for recording video
     *
     * @param encoder  - encoder, which will get a frame
     * @param timestamp - timestamp in nanos for the frame
     */
    private void writeEncoderFrame(VideoRecorder encoder, long timestamp) {
        // An IllegalStateException here reports the error and cancels the whole recording instead
        // of writing the frame.
        try {
            encoder.pauseRecording();
        } catch (IllegalStateException e) {
            if (callback != null) {
                callback.onErrorSet(e);
            }
            cancelRecording();
            // A failed encoder takes no more frames, a pending one's included.
            stopRequested = false;
            recordState = RecordState.NO_RECORDING;
            return;
        }
        boolean result = encoder.tryRenderFrame(eglCore, timestamp);
        // When the encoder cannot take a frame, the frame is skipped, and a pending recording
        // stays pending.
        if (!result) {
            return;
        }

        // The encoder gets frameBuffer at preview size, not the cropped window region.
        GlUtils.bindDefaultFramebuffer(previewSize);

        // now draw frame to encoder
        effectProcessor.draw(false, frameBuffer.getTextureId());

        // after drawing a frame, kick EGL to swap data to encoder
        long writtenTimestamp = encoder.writeFrame(timestamp);
        // Sent on every written frame, with the timestamp the encoder actually used, in
        // milliseconds.
        recordedMs = TimeUnits.nanosToMillisInt(writtenTimestamp);
        videoWriter.sendStart(recordedMs);

        // Only the first written frame confirms the recording. A stop asked for before it is
        // carried out now.
        if (recordState == RecordState.RECORD_PENDING) {
            recordState = RecordState.RECORD_IN_PROGRESS;
            if (stopRequested) {
                cancelRecording();
            }
        }
    }

    /**
     * draws the current frame to the given surface and passes the updated camera texture on
     * @param outputSurface - surface to draw to
     * @param width - surface width
     * @param height - surface height
     * @param timestamp - timestamp in nanos for the frame
     */
    private void drawCameraFrame(EglOutputSurface outputSurface, int width, int height, long timestamp) {

        // grab a frame
        GLES31Ext.glPushDebugGroupKHR(GLES31Ext.GL_DEBUG_SOURCE_APPLICATION_KHR, 1, -1, "createExtTextureTum");
        // The debug group pushed above is popped at the end of this method, and no return lies
        // between them.
        outputSurface.makeCurrent();
        GLES20.glViewport(0, 0, width, height);
        renderer.captureBlit(width, height);
        // presentation time is scaled by the recording speed
        long presentationTimeNanos = recordStartNanos + (long) (speed * (timestamp - recordStartNanos));
        outputSurface.setPresentationTime(presentationTimeNanos);
        outputSurface.swapBuffers();

        if(cameraTexture != null){
            // Latches the frame just swapped into textureSurface, so the texture and its transform
            // match this draw.
            cameraTexture.updateTexImage();
            float[] matrix = new float[16];
            cameraTexture.getTransformMatrix(matrix);
            // Always sent with a 720x1280 size, whatever the preview size is.
            videoWriter.dispatchFrameData(textureId, 720, 1280, cameraTexture.getTimestamp(), matrix);
        }
        GLES31Ext.glPopDebugGroupKHR();
    }


    private void startEncoder(String path, MicCaptureMode micCaptureMode, float muxSpeed) {
        try {
            Log.d(TAG, "startEncoder, filename = " + path + ", recordAudio = " + micCaptureMode.toString() + ", speed = " + muxSpeed);
            // Stored as the inverse. muxSpeed 2 gives speed 0.5 for presentation-time scaling.
            speed = 1d / muxSpeed;
            recordStartNanos = System.nanoTime();
            // Copied, so adding the mic source leaves the overlay's own list unchanged.
            final List<AudioSource> sources = new ArrayList<>(audioSource.getOutputItems());
            for (int i = 0; i < sources.size(); i++) {
                final AudioSource audioSource = sources.get(i);
                // A mic can only come from micCaptureMode. A mic among the overlay sources aborts
                // the start, and the error goes to the callback.
                if (audioSource.isMic()) {
                    throw new IllegalArgumentException("Not supported audio record with mic here");
                }
            }
            if (micCaptureMode.getShouldCaptureMic()) {
                sources.add(new AudioSource.MicSource(micCaptureMode.getEnableEchoCanceler()));
            }
            VideoRecorder encoder = new VideoRecorder(path, muxSpeed, handler, videoWriter, previewSize, sources);
            // Startup runs on the record start thread, so the render loop is not blocked by it.
            startThread.postStart(encoder);
        } catch (Exception ex) {
            recordState = RecordState.NO_RECORDING;
            callback.onErrorSet(ex);
        }
    }

    /**
     * grab ogl context frame to a bitmap and pass it to the callback
     *
     * @param w         frame width
     * @param h         frame height
     */
    private void readPixelsToBitmap(final int w, final int h) {
        int bmpWidth = w;
        int bmpHeight = h;
        // Four bytes per RGBA pixel. A 720x1280 frame needs 3,686,400 bytes.
        ByteBuffer buf = ByteBuffer.allocateDirect(bmpWidth * bmpHeight * 4);
        // Rows come back starting from the bottom of the framebuffer and are copied into the
        // bitmap in that order.
        GLES20.glReadPixels(0, 0, bmpWidth, bmpHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        Bitmap bmp = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(buf);
        callback.onBitmapSet(bmp);
    }


    public static native void processLut(int lutWidth, int lutHeight, int width, int height, int size, ByteBuffer lutData, ByteBuffer inputData, ByteBuffer outputData);

    void addMediaUri(Uri uri) {
        // Uri.EMPTY is compared by identity and ignored, as is any input before onPrepared creates
        // uriConsumer.
        if (uriConsumer != null && uri != Uri.EMPTY) {
            uriConsumer.setInputs(Collections.singletonList(uri));
        }
    }

    void attachEncoder(VideoRecorder encoder) {
        activeEncoder = encoder;
        audioSource.processFrame(encoder.getEncoderInfo(), encoder.getTimestamp());
        if (listener != null) {
            listener.onToggle(true);
        }
    }

    void releaseFrameBuffer(Framebuffer fb) {
        fb.release();
    }

    void addAudioSource(PiPParamsComposition scene) {
        audioSource.setScene(scene);
    }

    /**
     * Processes the full image with the renderer, applies the color effect if it is set
     * and passes the result on.
     *
     * @param imageData            validated input image data
     * @param colorFormat          color format
     * @param processImageParams   image processing parameters
     */
    void processPhoto(FullImageDataParams imageData, ColorFormat colorFormat, ProcessImageParams processImageParams) {
        long t0 = System.currentTimeMillis();

        ByteBuffer srcBuf = renderer.processImage(
                Objects.requireNonNull(imageData),
                Objects.requireNonNull(colorFormat),
                Objects.requireNonNull(processImageParams)
        );

        // A null result from the renderer means no photo is sent.
        if (srcBuf != null) {
            int width;
            int height;
            // For 90 and 270 degree orientations the output is handled with width and height
            // swapped.
            if(imageData.getCameraOrientation() == CameraOrientation.DEG_90 || imageData.getCameraOrientation() == CameraOrientation.DEG_270){
                width = imageData.getHeight();
                height = imageData.getWidth();
            }else{
                width = imageData.getWidth();
                height = imageData.getHeight();
            }
            if (lutPath != null) {
                try {
                    Bitmap lutBitmap;
                    // The LUT image is decoded from the file for every photo, separately from the
                    // preview LutDrawer.
                    try (FileInputStream lutStream = new FileInputStream(lutPath)) {
                        lutBitmap = BitmapFactory.decodeStream(lutStream);
                    }
                    int size = LutUtils.getLutSize(lutBitmap.getWidth(), lutBitmap.getHeight());
                    // a size of 0 means the lut image dimensions are invalid
                    if (size == 0) {
                        // The unprocessed image is still delivered.
                        Log.e(TAG, "Invalid color effect size, path = " + lutPath);
                        videoWriter.sendBuffer(srcBuf, width, height);
                        return;
                    }

                    int numPixelComponents = 4;//RGBA

                    // The output has the same size as the input buffer.
                    ByteBuffer dstBuf = ByteBuffer.allocateDirect(srcBuf.capacity());
                    ByteBuffer lutData = ByteBuffer.allocateDirect((lutBitmap.getWidth() * lutBitmap.getHeight()) * numPixelComponents);
                    // copyPixelsToBuffer advances the buffer position, hence the rewind before
                    // native code reads it.
                    lutBitmap.copyPixelsToBuffer(lutData);
                    ((Buffer) lutData).rewind();
                    long t1 = System.currentTimeMillis();
                    processLut(lutBitmap.getWidth(), lutBitmap.getHeight(), width, height, size, lutData, srcBuf, dstBuf);
                    Log.d(TAG, "Time to process color effect = " + (System.currentTimeMillis() - t1) + "ms, path = " + lutPath);
                    ((Buffer) dstBuf).rewind();
                    videoWriter.sendBuffer(dstBuf, width, height);
                    Log.d(TAG, "Total time to process color effect = " + (System.currentTimeMillis() - t0) + "ms, path = " + lutPath);
                } catch (Throwable e) {
                    Log.e(TAG, "Cannot apply color effect = " + lutPath);
                    videoWriter.sendBuffer(srcBuf, width, height);
                }
            } else {
                Log.d(TAG, "Color effect path is not set for taken photo");
                videoWriter.sendBuffer(srcBuf, width, height);
            }
        }
    }

    /**
     * loads the effect at the given path
     */
    void setEffect(String path) {
        renderer.loadEffect(path);
    }

    /**
     * starts the encoder if no recording is active
     */
    void startRecording(String filepath, MicCaptureMode micCaptureMode, float todoMuxSpeed) {
        // Ignored unless idle, so repeated requests while pending or recording start nothing.
        if (recordState == RecordState.NO_RECORDING) {
            recordState = RecordState.RECORD_PENDING;
            startEncoder(filepath, micCaptureMode, todoMuxSpeed);
            recorder.setPreviewEnabled(true);
        }
    }

    /**
     * updates the renderer size and the crop region for the new view size
     *
     * @param width  - view width
     * @param height - view height
     */
    void surfaceChanged(int width, int height) {
        // The renderer always works at preview size. Only the crop region follows the view size.
        renderer.surfaceChanged(previewSize.getWidth(), previewSize.getHeight());
        // The preview fills the view and is cropped around its centre.
        float scale = Math.max((float) width / previewSize.getWidth(), (float) height / previewSize.getHeight());
        int cropWidth = Math.round(previewSize.getWidth() * scale);
        int cropHeight = Math.round(previewSize.getHeight() * scale);
        cropRegion = new Viewport((width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    void setColorEffectPath(String path) {
        // Kept for photos. The preview drawer exists only after onPrepared.
        lutPath = path;
        if (lutEffect != null) {
            lutEffect.setLut(path);
        }
    }

    /**
     * This is primary iteration method for each camera frame.
     * Draws all layers with effects in one frame into framebuffer
     * to preview and/or encoder.
     * @param uptimeNanos - the time then the frame was received in nanos
     */
    void renderIteration(long uptimeNanos) {
        Trace.beginSection("RenderThreadIteration");
        try {
            if (!iterationEnabled) {
                return;
            }
            // make informative rendered frames per second (fps) count message
            final int millis = (int) (SystemClock.elapsedRealtimeNanos()
                    / TimeUnit.SECONDS.toNanos(1) % 60);
            final boolean fpsTimeChanged = millis != fpsTime;
            if (fpsTimeChanged) {
                videoWriter.sendFrameCount(frameCount);
                fpsTime = millis;
                frameCount = 0;
            }
            frameCount++;
            // Per frame, the renderer draws into drawFrameBuffer, and the LUT pass writes
            // textureFrameBuffer. The overlay then composites into frameBuffer, which is drawn to
            // the window through cropRegion.
            windowSurface.makeCurrent();
            GlUtils.bindFramebufferWithSize(previewSize, drawFrameBuffer);
            long timestamp = renderer.draw();
            // -1 means the renderer produced no frame. Nothing is shown, recorded or captured,
            // though the iteration still counts toward fps.
            if (timestamp != -1 ) {
                GlUtils.bindFramebufferWithSize(previewSize, textureFrameBuffer);
                // textureFrameBuffer is also the camera video source texture, so the overlay draws
                // the LUT-processed frame.
                lutEffect.draw(true, drawFrameBuffer.getTextureId());
                GlUtils.bindFramebufferWithSize(previewSize, frameBuffer);
                audioSource.draw(uptimeNanos);
                GlUtils.unbindRenderTarget(cropRegion);
                effectProcessor.draw(false, frameBuffer.getTextureId());
                windowSurface.swapBuffers();

                // Encoder, photo, screenshot, debug and sink output all run after the window swap,
                // within the same frame.
                // A stopped recording's encoder is let go at its stop, and gets no more frames.
                if (activeEncoder != null && recordState != RecordState.NO_RECORDING) {
                    writeEncoderFrame(activeEncoder, timestamp);
                }
                if (photoRequested) {
                    capturePhoto();
                }
                if (screenshotRequested) {
                    saveScreenshot();
                    // Cleared only once a frame was produced, so a request waits for the next
                    // rendered frame.
                    screenshotRequested = false;
                }
                if (drawDebugEnabled) {
                    drawDebugFrame(uptimeNanos);
                }
                if (frameSink != null && frameSinkEnabled) {
                    int width = previewSize.getWidth();
                    int height = previewSize.getHeight();

                    ByteBuffer captureBuffer = renderer.readPixels(width, height);

                    if (captureBuffer != null) {
                        // I420 planes: full-size Y, with quarter-size U and V. For 720x1280 that
                        // is 921,600 bytes for Y and 230,400 bytes each for U and V.
                        ByteBuffer outputBufferY = ByteBuffer.allocateDirect(width * height);
                        ByteBuffer outputBufferU = ByteBuffer.allocateDirect(width * height / 4);
                        ByteBuffer outputBufferV = ByteBuffer.allocateDirect(width * height / 4);

                        Camera2.setCameraRGBATo420(width, width * 4, height, captureBuffer, outputBufferY, outputBufferU, outputBufferV);

                        ByteBuffer outputBufferYRotated = ByteBuffer.allocateDirect(width * height);
                        ByteBuffer outputBufferURotated = ByteBuffer.allocateDirect(width * height / 4);
                        ByteBuffer outputBufferVRotated = ByteBuffer.allocateDirect(width * height / 4);

                        Camera2.rotate420(width, height, outputBufferY, outputBufferU, outputBufferV, outputBufferYRotated, outputBufferURotated, outputBufferVRotated);

                        // Passed on with height as the Y stride and half of it as the chroma
                        // stride, and with width and height swapped to match the rotated planes.
                        frameSink.onFrameAvailable(outputBufferYRotated, height, outputBufferURotated, height / 2, outputBufferVRotated, height / 2, height, width, null);
                    }
                }
            }
        } finally {
            Trace.endSection();
        }
    }

    /**
     * Requests a photo. Starts the photo saving thread if needed
     * and creates the framebuffer for the photo.
     */
    void takePhoto(String photoFilePath) {
        // The save thread is built on this eglCore, so it can read framebuffers rendered here. It
        // is created once per pending photo.
        photoRequested = true;
        if (photoSaver == null) {
            photoSaver = new CameraControllerThread(eglCore, getHandler(), videoWriter, photoFilePath).startAndWait();
        }
        if (photoFrameBuffer == null) {
            photoFrameBuffer = Framebuffer.create(720, 1280, false);
        }
    }

    void setAudioOffset(long offsetUs) {
        audioSource.advance(offsetUs);
    }

    void setSecondaryPreview(boolean drawDebugFrame) {
        this.drawDebugEnabled = drawDebugFrame;
    }

    void setFrameOutputEnabled(boolean value) {
        this.frameSinkEnabled = value;
    }

    @Override
    protected RenderThreadHandler createHandler() {
        return new RenderThreadHandler(this);
    }

    @Override
    protected void onExit() {
        // The camera thread uses the same eglCore, so it must finish before GL objects and the
        // core are released. An interrupt skips the release.
        try {
            cameraThread.join();
        } catch (InterruptedException e) {
            throw new RuntimeException("join was interrupted", e);
        }
        try {
            releaseGL();
            eglCore.release();
        } catch (Exception ex) {
            Log.w(TAG, "Cannot perform post clear", ex);
        }
    }

    @Override
    protected void onPrepared() {
        // Runs at display priority since it produces every preview frame.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
        eglCore = new EglCore(null, 3);
        // A 1x1 offscreen surface makes the context current, so framebuffers and drawers can be
        // created before the window surface exists.
        new OffscreenSurface(eglCore, 1, 1).makeCurrent();
        cameraThread = new CameraThread(eglCore, callback, handler, context, renderer, previewSize, sourceSettings, frameSink, glFrameSink);
        frameBuffer = Framebuffer.create(previewSize);
        drawFrameBuffer = Framebuffer.create(previewSize);
        textureFrameBuffer = Framebuffer.create(previewSize);

        effectProcessor = new GlDrawer(false);

        lutEffect = new LutDrawer();

        // The camera thread starts only after the GL objects above exist. Its handler is what
        // getRecorder returns.
        recorder = cameraThread.startAndWait();

        // The overlay's camera source reads textureFrameBuffer, the LUT output of each frame.
        CameraVideoSource cameraVideoSource = new CameraVideoSource(textureFrameBuffer.getTextureId(), previewSize);
        uriConsumer = soundFactory.createRecorder(context);
        audioSource.setSources(cameraVideoSource, uriConsumer);
        audioSource.pause();
    }

    @Override
    public void quitLooper() {
        // Waits for the camera controller to run the callback, then stops helper threads and drops
        // queued render messages before the looper quits.
        final CountDownLatch latch = new CountDownLatch(1);
        Log.d(TAG, "Render shutdown");
        CameraController rec = getRecorder();
        if (rec != null) {
            rec.startPreviewing();
            rec.invokeCallback(latch::countDown);
        }
        try {
            latch.await();
        } catch (InterruptedException ex) {
            Log.w(TAG, "Something went wrong while shutting down render", ex);
        }
        startThread.postStop();
        Handler handler = getHandler();
        if (handler != null) {
            // Drops queued frames and requests, so none run during shutdown.
            handler.removeCallbacksAndMessages(null);
        }
        if (photoSaver != null) {
            photoSaver.postStop();
        }
        photoSaver = null;
        if (photoFrameBuffer != null) {
            photoFrameBuffer.release();
        }
        photoFrameBuffer = null;
        super.quitLooper();
    }

    void requestScreenshot() {
        screenshotRequested = true;
    }

    CameraController getRecorder() {
        return recorder;
    }

    void pauseRendering() {
        renderer.clearEffects();
    }

    /**
     * The encoder wrote its file: a written file is reported with its recorded length. The encoder
     * is let go unless the next recording has started, whose encoder it would be.
     */
    void onFileReady(boolean success, File file) {
        if (recordState == RecordState.NO_RECORDING) {
            stopEncoding();
        }
        if (success) {
            videoWriter.sendVideoInfo(new RecordedVideoInfo(stoppedMs, file.getPath()));
        }
    }

    void stopEncoding() {
        if (activeEncoder != null) {
            activeEncoder.releaseRenderer();
        }
        // Cleared even when no encoder was set. Later frames write to no encoder until one is
        // attached.
        activeEncoder = null;
        audioSource.stop();
    }

    /**
     * enables frame processing
     */
    void resumeIteration() {
        iterationEnabled = true;
    }

    /**
     * disables frame processing
     */
    void pauseIteration() {
        iterationEnabled = false;
    }

    void cancelRecording() {
        callback.onToggleSet(false);
        recorder.setPreviewEnabled(false);
        // A pending recording's encoder waits for its first frame (its microphone does), so it
        // stays pending and is stopped once that frame is written; left unstopped, it would take
        // the next recording's frames.
        stopRequested = recordState == RecordState.RECORD_PENDING;
        if (stopRequested) {
            return;
        }
        if (recordState == RecordState.RECORD_IN_PROGRESS) {
            stopEncoder();
        }
        recordState = RecordState.NO_RECORDING;
    }

    /**
     * prepares GL for the preview surface
     */
    void onSurfaceCreated() {
        Log.d(TAG, "surfaceCreated");
        prepareGl(surface);
    }

    void onSurfaceDestroyed() {
        Log.d(TAG, "surfaceDestroyed");
        audioSource.stop();
        renderer.surfaceDestroyed();
    }

    private void drawDebugFrame(long uptimeNanos) {
        // textureSurface exists only after prepareGl, so nothing is drawn before the surface is
        // created.
        if (textureSurface != null) {
            drawCameraFrame(textureSurface, 720, 1280, uptimeNanos);
        }
    }
}
