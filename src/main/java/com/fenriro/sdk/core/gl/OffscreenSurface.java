package com.fenriro.sdk.core.gl;

/**
 * A pbuffer surface of a fixed size.
 */
public class OffscreenSurface extends EglSurface {
    public OffscreenSurface(EglCore eglCore, int width, int height) {
        super(eglCore);
        createOffscreenSurface(width, height);
    }
}
