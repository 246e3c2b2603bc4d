/*
 * Moves decoded YUV 4:2:0 frames into GL ES 3.0 textures. allocateTextures must run first to give
 * each texture storage sized from the aligned frame size. uploadPlanes then copies each plane of
 * one buffer into those textures. Both methods choose the layout by color format: planar gets
 * three single-channel textures (Y, U, V), and any other format gets a Y texture plus a
 * two-channel texture for interleaved chroma.
 */
package com.fenriro.sdk.ve.media;

import android.media.MediaCodecInfo;
import android.opengl.GLES30;

import java.nio.ByteBuffer;

public class YuvTextureUploader {

    public static void allocateTextures(DecodeParams decodeParams, int[] textures) {
        final int width = decodeParams.getAlignedWidth();
        final int height = decodeParams.getAlignedHeight();

        if (decodeParams.getColorFormat() == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
            // Y plane
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textures[0]);
            // Storage from glTexStorage2D is immutable, so it is set once per texture, and later
            // uploads only replace its contents with glTexSubImage2D.
            GLES30.glTexStorage2D(GLES30.GL_TEXTURE_2D, 1, GLES30.GL_R8, width, height);

            // U plane
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textures[1]);
            // Chroma is halved in both directions, so a 1280x720 frame gets 640x360 U and V
            // planes.
            GLES30.glTexStorage2D(GLES30.GL_TEXTURE_2D, 1, GLES30.GL_R8, width / 2, height / 2);

            // V plane
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textures[2]);
            GLES30.glTexStorage2D(GLES30.GL_TEXTURE_2D, 1, GLES30.GL_R8, width / 2, height / 2);
        } else {
            // Y plane
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textures[0]);
            GLES30.glTexStorage2D(GLES30.GL_TEXTURE_2D, 1, GLES30.GL_R8, width, height);

            // UV plane
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textures[1]);
            GLES30.glTexStorage2D(GLES30.GL_TEXTURE_2D, 1, GLES30.GL_RG8, width / 2, height / 2);
        }
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
    }

    public static void uploadPlanes(DecodeParams decodeParams, int[] textures, ByteBuffer buffer) {
        final int width = decodeParams.getAlignedWidth();
        final int height = decodeParams.getAlignedHeight();
        // GL assumes each row starts on a 4-byte boundary. A chroma row of width/2 bytes that is
        // not a multiple of 4 (width 1004 gives 502) would be read skewed, so alignment drops to 1
        // for this upload.
        final boolean needUnpackAlignmentFix = (width / 2) % 4 != 0;
        if (needUnpackAlignmentFix) {
            GLES30.glPixelStorei(GLES30.GL_UNPACK_ALIGNMENT, 1);
        }

        if (decodeParams.getColorFormat() == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
            // Planar YUV (COLOR_FormatYUV420Planar): Y plane, then U plane, then V plane, with no row padding.
            final int ySize = width * height;
            // U and V are each a quarter of Y. For 1280x720, Y is 921600 bytes, U starts at 921600
            // and V starts at 1152000.
            final int uSize = ySize / 4;
            final int uOffset = ySize;
            final int vOffset = ySize + uSize;

            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textures[0]);
            GLES30.glTexSubImage2D(GLES30.GL_TEXTURE_2D, 0, 0, 0, width, height, GLES30.GL_RED, GLES30.GL_UNSIGNED_BYTE, buffer.position(0));

            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textures[1]);
            GLES30.glTexSubImage2D(GLES30.GL_TEXTURE_2D, 0, 0, 0, width / 2, height / 2, GLES30.GL_RED, GLES30.GL_UNSIGNED_BYTE, buffer.position(uOffset));

            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textures[2]);
            GLES30.glTexSubImage2D(GLES30.GL_TEXTURE_2D, 0, 0, 0, width / 2, height / 2, GLES30.GL_RED, GLES30.GL_UNSIGNED_BYTE, buffer.position(vOffset));

            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        } else {
            // Otherwise: Y plane followed by an interleaved UV plane.
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textures[0]);
            GLES30.glTexSubImage2D(GLES30.GL_TEXTURE_2D, 0, 0, 0, width, height, GLES30.GL_RED, GLES30.GL_UNSIGNED_BYTE, buffer.position(0));

            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textures[1]);
            // Interleaved chroma starts right after Y, and each RG texel takes two consecutive
            // chroma bytes.
            GLES30.glTexSubImage2D(GLES30.GL_TEXTURE_2D, 0, 0, 0, width / 2, height / 2, GLES30.GL_RG, GLES30.GL_UNSIGNED_BYTE, buffer.position(width * height));

            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        }

        // Restores GL's default alignment of 4 so later uploads on this context are unaffected.
        if (needUnpackAlignmentFix) {
            GLES30.glPixelStorei(GLES30.GL_UNPACK_ALIGNMENT, 4);
        }
    }
}
