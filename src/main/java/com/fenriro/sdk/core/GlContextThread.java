/*
 * Runs a worker thread that creates an EGL context, makes it current on a 128 by 128 offscreen
 * surface, and stores the GL_RENDERER string in glVersion. getGlVersion starts the thread when it
 * is not ready, posts a message whose handler quits the looper, and returns that string. onExit
 * unbinds and then releases the surface and the context.
 */
package com.fenriro.sdk.core;

import android.opengl.GLES30;
import android.os.Message;

import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.EglSurface;
import com.fenriro.sdk.core.gl.GlUtils;
import com.fenriro.sdk.core.gl.OffscreenSurface;
import com.fenriro.sdk.core.media2.Releasable;
import com.fenriro.sdk.core.thread.BaseWorkThread;
import com.fenriro.sdk.core.thread.WeakThreadHandler;

/**
 * Thread that creates a GL context with a small offscreen surface and reads the GL renderer string.
 */
public class GlContextThread extends BaseWorkThread<GlContextThread.ThreadHandler> {

    /**
     * Empty until onPrepared fills it; getGlVersion returns whatever it holds at that moment.
     */
    private String glVersion = "";

    private EglCore glContext;
    private EglSurface glSurface;

    public GlContextThread() {
        super("GLDetectThread");
    }

    @Override
    protected ThreadHandler createHandler() {
        return new ThreadHandler(this);
    }

    @Override
    protected void onExit() {
        // The context is unbound first, then the surface made from it is released, then the
        // context itself; each step is skipped if onPrepared never created that object.
        EglCore localContext = glContext;
        Releasable localSurface = glSurface;

        if (localContext != null) {
            localContext.makeNothingCurrent();
        }

        if (localSurface != null) {
            localSurface.release();
        }

        if (localContext != null) {
            localContext.release();
        }

        glContext = null;
        glSurface = null;
    }

    @Override
    protected void onPrepared() {
        glContext = new EglCore(null, 2);
        glSurface = new OffscreenSurface(glContext, 128, 128);
        glSurface.makeCurrent();
        // glGetString needs a context current on the calling thread, which makeCurrent on the line
        // before provides.
        glVersion = GLES30.glGetString(GLES30.GL_RENDERER);
        GlUtils.logGlError("Create GL Context Thread = " + getName());
    }

    /**
     * Starts the thread if needed, lets it quit and returns the GL renderer string of its context.
     */
    public String getGlVersion() {
        if (!ready) {
            super.start();
            waitUntilReady();
        }
        // ThreadHandler quits the looper on any message, so the what value 0 carries no other
        // meaning.
        handler.sendEmptyMessage(0);
        return glVersion;
    }

    static class ThreadHandler extends WeakThreadHandler<GlContextThread> {

        ThreadHandler(GlContextThread owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            GlContextThread owner = getOwner();
            if (owner != null) {
                owner.quitLooper();
            }
        }
    }

}
