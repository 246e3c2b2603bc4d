/*
 * Contract for a loader that can be started and stopped, and that reports whether it is loading as
 * a StateFlow of Boolean.
 */
package com.fenriro.sdk.audiobrowser;

import kotlinx.coroutines.flow.StateFlow;

public interface ContentLoader {
    void start();

    StateFlow<Boolean> isLoading();

    void stop();
}
