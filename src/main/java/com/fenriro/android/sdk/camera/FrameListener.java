/*
 * Consumer side of frame events: FrameListenerHandler.handleMessage calls these methods on its
 * looper thread, one message code per method, and only while this listener has not been
 * garbage-collected.
 */
package com.fenriro.android.sdk.camera;

import android.graphics.Bitmap;

import com.fenriro.sdk.core.params.FullImageDataParams;

import java.nio.ByteBuffer;

interface FrameListener {
    void onStart();

    void onSizeSet(final int width, final int height);

    void onBitmap(Bitmap croppedBitmap);

    void onImageData(FullImageDataParams fullImageDataParams);

    void onText(String text);

    void onError(Throwable throwable);

    void onBuffer(ByteBuffer buffer);

    void onFlag(boolean hasFlash);

    void onIntValue(int value);

    void onToggle(boolean value);

    void onFinish();

    void onNamed(String name);

}
