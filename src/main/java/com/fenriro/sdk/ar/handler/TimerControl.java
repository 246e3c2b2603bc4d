/*
 * A view factory that can also finish or cancel a timer.
 */
package com.fenriro.sdk.ar.handler;

import com.fenriro.sdk.core.data.ViewFactory;

public interface TimerControl extends ViewFactory {
    void finishTimer();

    void cancelTimer();
}
