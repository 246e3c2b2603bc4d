package com.fenriro.sdk.core.lut;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class LutUtils {

    /**
     * Get LUT block size (cube root of the pixel count) for supported sizes, if it divides both dimensions
     *
     * @param pixelWNum Width in pixel
     * @param pixelHNum Height in pixel
     * @return blockSize, or 0 if the size is not supported
     */
    public static int getLutSize(int pixelWNum, int pixelHNum) {
        int blockSize = 0;
        int totalPix = pixelWNum * pixelHNum;
        // Pixel counts are cubes of the block size: 512x512 is 262144, block 64; 8x64 is 512,
        // block 8.
        switch (totalPix) {
            case 8:
                blockSize = 2;
                break;
            case 64:
                blockSize = 4;
                break;
            case 512:
                blockSize = 8;
                break;
            case 4096:
                blockSize = 16;
                break;
            case 32768:
                blockSize = 32;
                break;
            case 262144:
                blockSize = 64;
                break;
            default:
                return 0;
        }

        // Both sides must split into whole blocks: 1x8 gives block 2, but 1 is not divisible by 2,
        // so the result is 0.
        if ((pixelWNum % blockSize != 0) || (pixelHNum % blockSize != 0)) {
            blockSize = 0;
        }

        return blockSize;
    }

    public static ByteBuffer bitmapToRgbBuffer(Bitmap bmp) {
        int pixelWNum = bmp.getWidth();
        int pixelHNum = bmp.getHeight();
        ByteBuffer rgbFrame = ByteBuffer.allocateDirect(3 * pixelWNum * pixelHNum);
        // Expects 4 bytes per pixel, with alpha as the fourth byte of each.
        ByteBuffer rawFrame = ByteBuffer.allocateDirect(4 * pixelWNum * pixelHNum);

        bmp.copyPixelsToBuffer(rawFrame);

        ((Buffer) rawFrame).rewind();

        // The loops only count width*height pixels; bytes are read in buffer order either way.
        for (int i = 0; i < pixelWNum; i += 1) {
            for (int j = 0; j < pixelHNum; j += 1) {
                rgbFrame.put(rawFrame.get());
                rgbFrame.put(rawFrame.get());
                rgbFrame.put(rawFrame.get());

                rawFrame.get(); // skip Alpha
            }
        }

        ((Buffer) rawFrame).rewind();
        ((Buffer) rgbFrame).rewind();

        return rgbFrame;
    }

    public static native int loadLUTTexture(ByteBuffer lutData, int pixelWNum, int pixelHNum);
}
