// Stands in for the native-core-sdk library's LUT upload (LutUtils.loadLUTTexture): lays the
// LUT image's blocks out as a 3D RGB texture with GLES 3.
package stubs.nativecore;

import android.opengl.GLES30;

import com.fenriro.sdk.core.lut.LutUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

@Implements(LutUtils.class)
public class ShadowLutUtils {

    /**
     * The image holds size x size blocks of size x size texels, block b being the blue slice b,
     * blocks running left to right, then down.
     */
    @Implementation
    protected static int loadLUTTexture(ByteBuffer lutData, int pixelWNum, int pixelHNum) {
        final int size = LutUtils.getLutSize(pixelWNum, pixelHNum);
        if (size == 0) {
            return 0;
        }
        final int blocksPerRow = pixelWNum / size;
        final ByteBuffer cube = ByteBuffer.allocateDirect(size * size * size * 3);
        for (int b = 0; b < size; b++) {
            final int blockX = (b % blocksPerRow) * size;
            final int blockY = (b / blocksPerRow) * size;
            for (int g = 0; g < size; g++) {
                for (int r = 0; r < size; r++) {
                    final int src = ((blockY + g) * pixelWNum + blockX + r) * 3;
                    cube.put(lutData.get(src)).put(lutData.get(src + 1)).put(lutData.get(src + 2));
                }
            }
        }
        cube.rewind();
        final int[] ids = new int[1];
        GLES30.glGenTextures(1, ids, 0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_3D, ids[0]);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_3D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_3D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_3D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_3D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_3D, GLES30.GL_TEXTURE_WRAP_R, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexImage3D(GLES30.GL_TEXTURE_3D, 0, GLES30.GL_RGB8, size, size, size, 0,
                GLES30.GL_RGB, GLES30.GL_UNSIGNED_BYTE, cube);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_3D, 0);
        return ids[0];
    }
}
