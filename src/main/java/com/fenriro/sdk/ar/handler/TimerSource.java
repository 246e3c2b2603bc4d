/*
 * A view factory that takes a timer entry and an animation listener, and offers cancel, pause and
 * a running check.
 */
package com.fenriro.sdk.ar.handler;

import com.fenriro.sdk.core.data.ViewFactory;
import com.fenriro.sdk.core.ui.AnimationCallback;

public interface TimerSource extends ViewFactory {
    void setTimer(TimerEntry timerEntry);

    void setListener(AnimationCallback listener);

    void cancel();

    boolean isRunning();

    void pause();
}
