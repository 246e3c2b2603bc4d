package com.fenriro.sdk.audiobrowser;

import kotlinx.coroutines.f3.v_2;

/**
 * start returns nothing; loading progress is read through isLoading instead.
 */
public interface ContentLoader {
    void start();

    v_2<Boolean> isLoading();

    void stop();
}
