/*
 * Releasable drawer contract taking an OES texture id, a YUV flag, output texture ids and two
 * matrices.
 */
package com.fenriro.sdk.core.gl.blur;

import com.fenriro.sdk.core.media2.Releasable;

public interface Drawer extends Releasable {

    void draw(int oesTextureId, boolean toYuv, int[] out_yuv_rgb_texture, float[] mMVPMatrix, float[] mSTMatrix);
}
