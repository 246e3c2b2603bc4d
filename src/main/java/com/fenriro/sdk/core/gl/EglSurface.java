/*
 * Wraps one EGLSurface made through an EglCore and passes size queries, make-current, buffer
 * swaps, presentation timestamps and release to that core with this handle. A create method must
 * run before drawing; a second create call throws until release() sets the handle back to
 * EGL_NO_SURFACE.
 */
package com.fenriro.sdk.core.gl;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

import com.fenriro.sdk.core.media2.Releasable;

/**
 * One EGL surface made on an EglCore: a window surface or an offscreen pbuffer.
 */
public class EglSurface implements Releasable {
    protected final EglCore eglCore;
    /**
     * EGL_NO_SURFACE marks that no surface has been made yet or that it was released; both create
     * methods test for it.
     */
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    protected EglSurface(EglCore eglCore) {
        this.eglCore = eglCore;
    }

    public void createWindowSurface(Object surface) {
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        eglSurface = eglCore.createWindowSurface(surface);
    }

    public void createOffscreenSurface(int width, int height) {
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        eglSurface = eglCore.createOffscreenSurface(width, height);
    }

    public int getWidth() {
        return eglCore.querySurface(eglSurface, EGL14.EGL_WIDTH);
    }

    public int getHeight() {
        return eglCore.querySurface(eglSurface, EGL14.EGL_HEIGHT);
    }

    public boolean makeCurrent() {
        return eglCore.makeCurrent(eglSurface);
    }

    public boolean swapBuffers() {
        return eglCore.swapBuffers(eglSurface);
    }

    public void setPresentationTime(long nsecs) {
        eglCore.setPresentationTime(eglSurface, nsecs);
    }

    @Override
    public void release() {
        // The handle goes to the core even when it is EGL_NO_SURFACE, and is then cleared so a
        // later create call is allowed.
        eglCore.releaseSurface(eglSurface);
        eglSurface = EGL14.EGL_NO_SURFACE;
    }
}
