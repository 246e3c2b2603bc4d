/*
 * Rendering contract covering image processing, effect loading and parameters, playback control,
 * pixel readback and surface lifecycle callbacks.
 */
package com.fenriro.sdk.core;

import android.view.View;

import com.fenriro.sdk.core.effect.ArEffectInfo;
import com.fenriro.sdk.core.params.ColorFormat;
import com.fenriro.sdk.core.params.ExecutionMode;
import com.fenriro.sdk.core.params.FullImageDataParams;
import com.fenriro.sdk.core.params.ProcessImageParams;
import com.fenriro.sdk.core.params.TextOnMaskInfo;

import java.nio.ByteBuffer;

public interface Renderer {
    /**
     * Processes a source image using the given color format and processing parameters, and returns
     * the result as a ByteBuffer.
     */
    ByteBuffer processImage(FullImageDataParams sourceImageParams, ColorFormat colorFormat, ProcessImageParams processImageParams);
    void clearEffects();
    void setImage(FullImageDataParams fullImageDataParams);
    void setImageAt(FullImageDataParams fullImageDataParams, long timestamp);

    void setCameraConfig(ExecutionMode mode);
    void setFrameParams(TextOnMaskInfo textOnMaskInfo);
    void loadEffect(String effectFile);
    /**
     * Works like loadEffect, but also takes a listener that receives an effect name when the
     * effect is activated.
     */
    void loadEffectWithListener(String effectFile, EffectActivationListener listener);
    void setParameter(String param, String value);
    ArEffectInfo getEffect(String mask);

    void reset();
    ContextInitializer getState();

    void captureBlit(int width, int height);
    View.OnTouchListener getTouchListener();

    long draw();

    void playbackPause();
    void playbackPlay();
    void playbackStop();
    /**
     * Returns pixel data for the given width and height as a ByteBuffer.
     */
    ByteBuffer readPixels(int width, int height);
    void setEffectSize(int width, int height);
    void setExternalCameraTexture(int textureHandle, int width, int height);
    void setUseExtCamTex(boolean isTextureAttached);

    /**
     * Callbacks for the drawing surface being created, changed in size and destroyed.
     */
    void surfaceChanged(int width, int height);
    void surfaceCreated(int width, int height);
    void surfaceDestroyed();
}
