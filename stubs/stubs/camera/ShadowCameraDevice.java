// Stands in for the camera hardware and the window surface that the camera screen draws on.
// Robolectric's shadows open a camera and a capture session but never fill the request's targets,
// its images have no planes and count frames instead of timing them, and its SurfaceView holder has
// no surface. These shadows extend Robolectric's own: the window hands out a valid Surface and
// reports it created once the view is attached, at the view's own size; a repeating request streams frames at 30 per
// second into its targets (an ImageReader's surface turns each posted frame into an Image) until
// it is stopped or the session closes; each Image has YUV planes of the reader's size (a grey
// picture) and a timestamp in nanoseconds, as a camera sensor gives. The same under NATIVE
// graphics: the window's surface counts as valid there too, and the frame reader is Robolectric's
// Java one. Registered in robolectric.properties.
package stubs.camera;

import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ShadowCameraDevice {

    private ShadowCameraDevice() {
    }

    /** The window's surface behind a SurfaceView, created once the view is attached. */
    @Implements(SurfaceView.class)
    public static class PreviewSurfaceView extends ShadowSurfaceView {

        private final WindowHolder holder = new WindowHolder();

        private static final class WindowHolder extends FakeSurfaceHolder {
            private Surface surface;

            @Override
            public synchronized Surface getSurface() {
                if (surface == null) {
                    // Under NATIVE graphics Robolectric counts a surface on a texture-less
                    // SurfaceTexture invalid; a window's surface is valid while the window lives.
                    surface = new Surface(new SurfaceTexture(0)) {
                        @Override
                        public boolean isValid() {
                            return true;
                        }
                    };
                }
                return surface;
            }
        }

        @Override
        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }

        @Override
        @Implementation
        protected void onAttachedToWindow() {
            new Handler(Looper.getMainLooper()).post(() -> {
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    callback.surfaceCreated(holder);
                }
                // As on a device, the surface takes its view's own size once laid out, and again when it changes.
                if (realView.getWidth() > 0) holder.emitSurfaceChanged(0, realView.getWidth(), realView.getHeight());
                realView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
                    if (r - l != or - ol || b - t != ob - ot) holder.emitSurfaceChanged(0, r - l, b - t);
                });
            });
        }
    }

    /** The sensor: a repeating request streams frames into its target surfaces. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class CaptureSession extends ShadowCameraCaptureSessionImpl {

        private static final long FRAME_MS = 33;

        private Thread stream;

        @Override
        @Implementation
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            stopStream();
            final Collection<Surface> targets = ReflectionHelpers.callInstanceMethod(request, "getTargets");
            final List<Surface> surfaces = new ArrayList<>(targets);
            stream = new Thread(() -> {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        for (Surface surface : surfaces) {
                            final Canvas canvas = surface.lockCanvas(null);
                            surface.unlockCanvasAndPost(canvas);
                        }
                        Thread.sleep(FRAME_MS);
                    }
                } catch (InterruptedException | IllegalStateException e) {
                    // stopped, or a target was released
                }
            }, "CameraSensor");
            stream.setDaemon(true);
            stream.start();
            return 1;
        }

        @Implementation
        protected void stopRepeating() {
            stopStream();
        }

        @Override
        @Implementation
        protected void close() {
            stopStream();
            super.close();
        }

        private void stopStream() {
            if (stream != null) {
                stream.interrupt();
                try {
                    stream.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                stream = null;
            }
        }
    }

    /** The reader that the sensor's frames reach: Robolectric's Java one, under either graphics mode. */
    @Implements(ImageReader.class)
    public static class Reader extends ShadowImageReader {
    }

    /** A frame: planes of the reader's size and a sensor timestamp. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class Frame extends ShadowImageReader.ShadowSurfaceImage {

        private static final String PLANE = "android.media.ImageReader$SurfaceImage$SurfacePlane";

        @RealObject
        private Image image;

        @Override
        public void setTimeStamp(long frameCount) {
            super.setTimeStamp(System.nanoTime());
        }

        @Implementation
        protected synchronized Object nativeCreatePlanes(int numPlanes, int hardwareBufferFormat, long readerUsage)
                throws ClassNotFoundException {
            final ImageReader reader = ReflectionHelpers.getField(image, "this$0");
            final Class<?> planeClass = Class.forName(PLANE, false, Image.class.getClassLoader());
            final Object planes = Array.newInstance(planeClass, numPlanes);
            for (int i = 0; i < numPlanes; i++) {
                // Y at full size, then the chroma planes at half the width and height.
                final int rowStride = i == 0 ? reader.getWidth() : reader.getWidth() / 2;
                final int rows = i == 0 ? reader.getHeight() : reader.getHeight() / 2;
                final ByteBuffer buffer = ByteBuffer.allocateDirect(rowStride * rows);
                while (buffer.hasRemaining()) {
                    buffer.put((byte) 128);
                }
                buffer.rewind();
                Array.set(planes, i, ReflectionHelpers.callConstructor(planeClass,
                        ClassParameter.from(image.getClass(), image),
                        ClassParameter.from(int.class, rowStride),
                        ClassParameter.from(int.class, 1),
                        ClassParameter.from(ByteBuffer.class, buffer)));
            }
            return planes;
        }
    }
}
