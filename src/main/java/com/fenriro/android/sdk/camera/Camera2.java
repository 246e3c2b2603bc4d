/*
 * Drives a camera2 device and feeds its frames to a renderer. initCamera creates a Handler on the
 * calling thread's looper and a two-image YUV ImageReader; openCamera finds and opens a device,
 * and its open callback starts a capture session whose repeating request targets the reader. Each
 * frame arriving on that handler is wrapped with the sensor orientation and mirror flag, stored in
 * the renderer and announced to the render controller; a pending one-shot capture also hands it to
 * the frame callbacks. Zoom, flash, fps mode and focus are kept in fields, and updateRequest
 * rebuilds the whole request from them on each change.
 */
package com.fenriro.android.sdk.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import com.fenriro.sdk.core.PerformanceClass;
import com.fenriro.sdk.core.Renderer;
import com.fenriro.sdk.core.params.CameraOrientation;
import com.fenriro.sdk.core.params.FullImageDataParams;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Comparator;

/**
 * The camera2 backend run on the camera thread: opens the camera of a facing, streams YUV frames
 * into the renderer and asks the render thread to draw each one.
 */
class Camera2 implements CameraControl {
    private static final String TAG = "Camera2";
    /**
     * Top of the zoomLevel scale: 0 gives no crop and 1000 gives the sensor's maximum digital
     * zoom, as computed in cropRegion.
     */
    private static final int MAX_ZOOM_LEVEL = 1000;

    /** Orders sizes by their pixel count. */
    static final Comparator<Size> SIZE_COMPARATOR = Comparator.comparingLong(size -> (long) size.getWidth() * size.getHeight());

    private final FrameCallbacks frameCallbacks;
    private final RenderController renderController;
    private final Context context;
    private final Renderer renderer;
    private final Size previewSize;
    private final PerformanceClass perfClass;
    private final FrameCallback extraCallback;
    /**
     * Not final: applySettings swaps it, and updateRequest reads it to choose the fps range.
     */
    private DeviceParams deviceParams;

    private CameraManager cameraManager;
    private Handler handler;
    private ImageReader imageReader;
    private CameraDevice cameraDevice;
    private CameraCaptureSession session;
    private CameraCharacteristics characteristics;
    private CameraFacing facing = CameraFacing.BACK;
    /**
     * Any value of 0 or less means no crop region is set.
     */
    private int zoomLevel;
    private boolean flashEnabled;
    private boolean mirrored;
    private boolean recording;
    /**
     * Set by startPreview and cleared by stopPreview, so a session that finishes configuring after
     * a stop does not start streaming.
     */
    private boolean previewRequested;
    /**
     * Volatile because captureFrame may be called from another thread, while onImage reads and
     * clears it on the camera handler's thread.
     */
    private volatile boolean captureRequested;

    Camera2(FrameCallbacks frameCallbacks, RenderController renderController, Context context, Renderer renderer,
            Size previewSize, PerformanceClass perfClass, FrameCallback extraCallback, DeviceParams deviceParams) {
        this.frameCallbacks = frameCallbacks;
        this.renderController = renderController;
        this.context = context;
        this.renderer = renderer;
        this.previewSize = previewSize;
        this.perfClass = perfClass;
        this.extraCallback = extraCallback;
        this.deviceParams = deviceParams;
    }

    /**
     * Converts RGBA pixels (row stride in bytes) into I420 planes.
     */
    static void setCameraRGBATo420(int width, int stride, int height, ByteBuffer rgba,
                                   ByteBuffer y, ByteBuffer u, ByteBuffer v) {
        // Reads RGBA with the byte row stride but writes the Y plane packed at width bytes per
        // row; absolute get and put leave the buffers' positions unchanged.
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                final int i = row * stride + col * 4;
                final int r = rgba.get(i) & 0xff;
                final int g = rgba.get(i + 1) & 0xff;
                final int b = rgba.get(i + 2) & 0xff;
                // Integer BT.601 limited-range luma: white (255,255,255) gives
                // ((220*255+128)>>8)+16 = 219+16 = 235, and black gives 16.
                y.put(row * width + col, (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                // Chroma is taken from the top-left pixel of each 2x2 block, not averaged; for a
                // gray pixel the U and V weights each sum to 0, so both come out as 128.
                if ((row & 1) == 0 && (col & 1) == 0) {
                    // Index in the quarter-size chroma plane: with width 4, the pixel at row 2,
                    // col 2 writes chroma index 1*2+1 = 3.
                    final int c = (row / 2) * (width / 2) + col / 2;
                    u.put(c, (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
                    v.put(c, (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
                }
            }
        }
    }

    /**
     * Turns I420 planes of width x height by 90 degrees clockwise into planes of height x width.
     */
    static void rotate420(int width, int height, ByteBuffer y, ByteBuffer u, ByteBuffer v,
                          ByteBuffer yRotated, ByteBuffer uRotated, ByteBuffer vRotated) {
        rotatePlane(width, height, y, yRotated);
        // The U and V planes are half size on each side, so they are rotated with halved
        // dimensions.
        rotatePlane(width / 2, height / 2, u, uRotated);
        rotatePlane(width / 2, height / 2, v, vRotated);
    }

    private static void rotatePlane(int width, int height, ByteBuffer src, ByteBuffer dst) {
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // The source row becomes a destination column counted from the right: with width 4
                // and height 2, source (row 0, col 0) goes to index 0*2+1 = 1, the top-right of
                // the 2-wide rotated plane, which is a clockwise turn.
                dst.put(col * height + (height - 1 - row), src.get(row * width + col));
            }
        }
    }

    @Override
    public void initCamera() {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // All camera, session and image callbacks are posted to this handler, so this must run on
        // a thread that has a Looper.
        handler = new Handler(Looper.myLooper());
        // Holds at most two images; each is closed in onImage so that the camera can keep
        // delivering frames.
        imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 2);
        // acquireLatestImage skips older queued images and may return null, which onImage ignores.
        imageReader.setOnImageAvailableListener(reader -> onImage(reader.acquireLatestImage()), handler);
    }

    private void onImage(Image image) {
        if (image == null) {
            return;
        }
        try {
            // Built from the current mirror flag, so setMirrored takes effect on the next frame
            // without a new capture request.
            final FullImageDataParams params = new FullImageDataParams(image, orientation(), mirrored, 0);
            if (captureRequested) {
                // Cleared before the callback so that one captureFrame call delivers exactly one
                // frame.
                captureRequested = false;
                frameCallbacks.onImageParams(params);
            }
            // The frame is stored before the render controller is told of it, so the posted draw
            // finds it.
            renderer.setImageAt(params, image.getTimestamp());
            renderController.updateFrame(image.getTimestamp());
        } finally {
            // Closed on every path, including when a callback throws, so the two-image reader is
            // never left full.
            image.close();
        }
    }

    private CameraOrientation orientation() {
        final Integer sensor = characteristics != null
                ? characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) : null;
        // With no characteristics or no reported orientation, 0 is used; any value other than 90,
        // 180 or 270 maps to DEG_0.
        switch (sensor != null ? sensor : 0) {
            case 90:
                return CameraOrientation.DEG_90;
            case 180:
                return CameraOrientation.DEG_180;
            case 270:
                return CameraOrientation.DEG_270;
            default:
                return CameraOrientation.DEG_0;
        }
    }

    private String findCamera(CameraFacing cameraFacing) throws CameraAccessException {
        final int lensFacing = cameraFacing == CameraFacing.FRONT
                ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        final String[] ids = cameraManager.getCameraIdList();
        for (String id : ids) {
            final Integer value = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (value != null && value == lensFacing) {
                return id;
            }
        }
        // Falls back to the first camera when none faces the requested way, and returns null only
        // when the device lists no cameras.
        return ids.length > 0 ? ids[0] : null;
    }

    /**
     * Opens the camera of the facing; the zoom level and the flash are applied with the preview.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void openCamera(CameraFacing cameraFacing, int zoomLevel, boolean flashEnabled) {
        // Releases any previous session and device first, so that switching facing never leaves
        // two cameras open.
        closeCamera();
        this.facing = cameraFacing;
        this.zoomLevel = zoomLevel;
        this.flashEnabled = flashEnabled;
        try {
            final String id = findCamera(cameraFacing);
            if (id == null) {
                Log.w(TAG, "No camera");
                return;
            }
            // Stored before openCamera so that the open callback, cropRegion and focusAtPoint all
            // read this device's characteristics.
            characteristics = cameraManager.getCameraCharacteristics(id);
            cameraManager.openCamera(id, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    cameraDevice = camera;
                    frameCallbacks.onNameSet(camera.getId());
                    final Boolean hasFlash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    frameCallbacks.onFlagSet(hasFlash != null && hasFlash);
                    final Integer sensor = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                    frameCallbacks.onIntSet(sensor != null ? sensor : 0);
                    // startPreview also sets previewRequested, so opening a camera always ends
                    // with a running session.
                    startPreview();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    camera.close();
                    // With cameraDevice null, updateRequest and startPreview do nothing until the
                    // next openCamera.
                    cameraDevice = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    cameraDevice = null;
                    frameCallbacks.onTextSet(CameraUtils.describeError(error));
                }
            }, handler);
        } catch (CameraAccessException | SecurityException e) {
            Log.w(TAG, "Cannot open camera", e);
            frameCallbacks.onTextSet(e.getMessage());
        }
    }

    @Override
    public void startPreview() {
        // Set even when no device is open yet, so the open callback can proceed; onConfigured
        // checks it again in case stopPreview came in between.
        previewRequested = true;
        if (cameraDevice == null) {
            return;
        }
        // A session kept by stopPreview is resumed by issuing the repeating request again instead
        // of creating a new session.
        if (session != null) {
            updateRequest();
            frameCallbacks.onStarted();
            return;
        }
        try {
            cameraDevice.createCaptureSession(Collections.singletonList(imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession captureSession) {
                            session = captureSession;
                            if (previewRequested) {
                                updateRequest();
                                frameCallbacks.onStarted();
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession captureSession) {
                            frameCallbacks.onTextSet("Camera session configuration failed");
                        }
                    }, handler);
        } catch (CameraAccessException e) {
            Log.w(TAG, "Cannot start preview", e);
        }
    }

    private void updateRequest() {
        updateRequest(null);
    }

    private void updateRequest(MeteringRectangle focus) {
        if (session == null || cameraDevice == null) {
            return;
        }
        try {
            // Starts from the record template on each call and sets flash, fps, crop and focus
            // from the fields, so one change never drops the others.
            final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            final Surface target = imageReader.getSurface();
            builder.addTarget(target);
            builder.set(CaptureRequest.FLASH_MODE, flashEnabled ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            // ADAPTIVE sets no range and leaves the template's default; FIXED pins auto-exposure
            // to a 30 to 30 fps range.
            if (deviceParams == DeviceParams.FIXED) {
                builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(30, 30));
            }
            final Rect crop = cropRegion();
            if (crop != null) {
                builder.set(CaptureRequest.SCALER_CROP_REGION, crop);
            }
            // Only focusAtPoint passes a region; the next call from any setter builds a request
            // without it, which drops the focus region again.
            if (focus != null) {
                builder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{focus});
                builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            }
            session.setRepeatingRequest(builder.build(), null, handler);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.w(TAG, "Cannot update request", e);
        }
    }

    private Rect cropRegion() {
        if (characteristics == null || zoomLevel <= 0) {
            return null;
        }
        final Rect sensor = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        final Float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        if (sensor == null || maxZoom == null) {
            return null;
        }
        // Linear from 1x at level 0 to maxZoom at level 1000: with maxZoom 4 and level 500, zoom
        // is 1+3*0.5 = 2.5.
        final float zoom = 1f + (maxZoom - 1f) * zoomLevel / MAX_ZOOM_LEVEL;
        final int w = (int) (sensor.width() / zoom);
        final int h = (int) (sensor.height() / zoom);
        // Centred on the active array: a 4000x3000 array at zoom 2.5 gives a 1600x1200 crop,
        // Rect(1200, 900, 2800, 2100).
        return new Rect(sensor.centerX() - w / 2, sensor.centerY() - h / 2, sensor.centerX() + w / 2, sensor.centerY() + h / 2);
    }

    @Override
    public void focusAtPoint(float x, float y, int width, int height, boolean isContinuous) {
        // Zero or negative view sizes would make the division below meaningless, so they are
        // ignored.
        if (characteristics == null || width <= 0 || height <= 0) {
            return;
        }
        final Rect sensor = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (sensor == null) {
            return;
        }
        // Scales the view point into active-array coordinates: a tap at (540, 960) in a 1080x1920
        // view on a 4000x3000 array gives (2000, 1500).
        final int cx = (int) (x / width * sensor.width());
        final int cy = (int) (y / height * sensor.height());
        // The metering box side is a tenth of the array's shorter side: 3000/20 = 150, so a
        // 300x300 box starting at (1850, 1350) in the example.
        final int half = Math.min(sensor.width(), sensor.height()) / 20;
        updateRequest(new MeteringRectangle(Math.max(0, cx - half), Math.max(0, cy - half), half * 2, half * 2,
                MeteringRectangle.METERING_WEIGHT_MAX));
    }

    @Override
    public void setZoomLevel(int zoomFactor) {
        zoomLevel = zoomFactor;
        // Rebuilds the repeating request at once, so the new crop region applies to the next
        // frames.
        updateRequest();
    }

    @Override
    public void applySettings(DeviceParams settings) {
        deviceParams = settings;
        updateRequest();
    }

    @Override
    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    @Override
    public void setFlashEnabled(boolean isEnabled) {
        flashEnabled = isEnabled;
        updateRequest();
    }

    /**
     * Told by the render thread whether a recording runs.
     */
    @Override
    public void setAudioMuted(boolean muted) {
        // Only stored; nothing in this class reads the field.
        recording = muted;
    }

    @Override
    public void captureFrame() {
        captureRequested = true;
    }

    @Override
    public void stopPreview() {
        previewRequested = false;
        if (session != null) {
            try {
                // stopRepeating keeps the session open, so a later startPreview can resume it
                // without reconfiguring.
                session.stopRepeating();
            } catch (CameraAccessException | IllegalStateException e) {
                Log.w(TAG, "Cannot stop preview", e);
            }
            // onStopped is reported only when a session existed to stop.
            frameCallbacks.onStopped();
        }
    }

    @Override
    public void closeCamera() {
        if (session != null) {
            // The session is closed before the device that owns it.
            session.close();
            session = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    @Override
    public void release() {
        closeCamera();
        if (imageReader != null) {
            // After release, initCamera must run again before the camera can be opened, because
            // the reader is gone.
            imageReader.close();
            imageReader = null;
        }
    }
}
