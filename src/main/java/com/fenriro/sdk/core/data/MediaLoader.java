/*
 * A ViewFactory that can be started, optionally with an AnimationCallback, and cancelled.
 */
package com.fenriro.sdk.core.data;

import com.fenriro.sdk.core.ui.AnimationCallback;

public interface MediaLoader extends ViewFactory {
    void start();

    void start(AnimationCallback animationCallback);

    void cancel();
}
