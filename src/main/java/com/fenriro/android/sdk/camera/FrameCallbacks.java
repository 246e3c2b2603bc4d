/*
 * Producer-side event calls; FrameListenerHandler implements them by posting each call as a
 * message delivered later to a FrameListener.
 */
package com.fenriro.android.sdk.camera;

import com.fenriro.sdk.core.params.FullImageDataParams;

interface FrameCallbacks {
    void onStarted();
    void onIntSet(int value);
    void onImageParams(FullImageDataParams fullImageDataParams);
    void onNameSet(String name);
    void onFlagSet(boolean hasFlash);
    void onStopped();
    void onTextSet(String text);
}
