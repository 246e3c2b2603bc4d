/*
 * Render target drawing to a Surface, with a lock for callers to hold around surface access and a
 * volatile timestamp that stays -1 until set.
 */
package com.fenriro.sdk.ve.media

import android.view.Surface

class SurfaceRenderTarget(
    val surface: Surface,
    val lock: SurfaceLock,
    val timestampRetriever: TimestampHolder
) : RenderTarget() {

    class TimestampHolder {

        @Volatile
        var timestamp: Long = -1
    }

    interface SurfaceLock {

        fun lock()

        fun unlock()
    }
}
