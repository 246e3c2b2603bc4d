// Stands in for the native-core-sdk library's camera frame copies (FrameBundle): packs the
// camera planes into the tightly packed Y, interleaved UV and RGBA buffers the textures are
// filled from.
package stubs.nativecore;

import com.fenriro.sdk.core.gl.FrameBundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

@Implements(FrameBundle.class)
public class ShadowFrameBundle {

    @Implementation
    protected static void setCameraRGBABuffer(
            int width, int rowStride, int height, ByteBuffer sourceBuffer, ByteBuffer destinationBuffer) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width * 4; x++) {
                destinationBuffer.put(y * width * 4 + x, sourceBuffer.get(y * rowStride + x));
            }
        }
    }

    /**
     * The Y plane is read as tightly packed rows; the chroma planes with the given strides, up to
     * their capacity as native code reads them (a row stride may reach past a plane view's limit).
     */
    @Implementation
    protected static void setCameraYUVBuffer(
            int width, int height,
            ByteBuffer plane0, ByteBuffer plane1, ByteBuffer plane2,
            int pixelStride0, int rowStride0,
            int pixelStride1, int rowStride1,
            ByteBuffer yPlane, ByteBuffer uvPlane) {
        plane1 = (ByteBuffer) plane1.duplicate().clear();
        plane2 = (ByteBuffer) plane2.duplicate().clear();
        for (int i = 0; i < width * height; i++) {
            yPlane.put(i, plane0.get(i));
        }
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < width / 2; x++) {
                final int out = (y * (width / 2) + x) * 2;
                uvPlane.put(out, plane1.get(y * rowStride0 + x * pixelStride0));
                uvPlane.put(out + 1, plane2.get(y * rowStride1 + x * pixelStride1));
            }
        }
    }
}
