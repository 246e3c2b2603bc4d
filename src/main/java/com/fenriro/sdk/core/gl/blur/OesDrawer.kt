package com.fenriro.sdk.core.gl.blur

import android.media.MediaCodecInfo
import com.fenriro.sdk.core.media2.Releasable

/**
 * Draws a decoded YUV 4:2:0 frame from the textures that YuvTextureUploader fills: three planes
 * (Y, U, V) for COLOR_FormatYUV420Planar, else Y and interleaved UV. fullRange picks full-range
 * (JPEG) rather than video-range luma. A GL context must be current for construction, drawing
 * and release.
 */
class OesDrawer(fullRange: Boolean) : Drawer, Releasable {

    private val semiPlanar = YuvConverter(fullRange)
    private val planar = PlanarDrawer(fullRange)

    override fun draw(colorFormat: Int, flip: Boolean, textures: IntArray, mvpMatrix: FloatArray, texMatrix: FloatArray) {
        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
            planar.draw(colorFormat, flip, textures, mvpMatrix, texMatrix)
        } else {
            semiPlanar.draw(flip, textures, mvpMatrix, texMatrix)
        }
    }

    override fun release() {
        semiPlanar.release()
        planar.release()
    }
}
