// Stands in for the device's copy of a one-byte-per-pixel (ALPHA_8) bitmap into a buffer, which the
// camera's picture-in-picture overlay does for each shape mask before it uploads the mask as a
// texture. Robolectric's bitmap copies only four-byte pixels. This shadow extends Robolectric's
// own and writes each pixel's alpha as one byte; its canvas draws nothing, so the mask is empty.
// Under NATIVE graphics Robolectric's native bitmap is picked, which copies such pixels itself.
// Registered in robolectric.properties.
package stubs.camera;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowNativeBitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@Implements(value = Bitmap.class, shadowPicker = ShadowMaskBitmap.Picker.class)
public class ShadowMaskBitmap extends ShadowLegacyBitmap {

    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowMaskBitmap.class, ShadowNativeBitmap.class);
        }
    }

    @Implementation
    @Override
    protected void copyPixelsToBuffer(Buffer dst) {
        if (getConfig() != Bitmap.Config.ALPHA_8) {
            super.copyPixelsToBuffer(dst);
            return;
        }
        final ByteBuffer bytes = (ByteBuffer) dst;
        for (int y = 0; y < getHeight(); y++) {
            for (int x = 0; x < getWidth(); x++) {
                bytes.put((byte) Color.alpha(getPixel(x, y)));
            }
        }
    }
}
