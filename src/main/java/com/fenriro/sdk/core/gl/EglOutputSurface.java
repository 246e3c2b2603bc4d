package com.fenriro.sdk.core.gl;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * A window surface drawn into a Surface (an encoder input or a view) or a SurfaceTexture.
 */
public class EglOutputSurface extends EglSurface {
    private Surface surface;
    private final boolean releaseSurface;

    /**
     * @param releaseSurface when true, release() also releases the Surface
     */
    public EglOutputSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        super(eglCore);
        createWindowSurface(surface);
        this.surface = surface;
        this.releaseSurface = releaseSurface;
    }

    public EglOutputSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
        super(eglCore);
        createWindowSurface(surfaceTexture);
        this.releaseSurface = false;
    }

    @Override
    public void release() {
        super.release();
        if (surface != null) {
            if (releaseSurface) {
                surface.release();
            }
            surface = null;
        }
    }
}
