/*
 * Receives touch began, moved, ended and cancelled events, each as a map from a Long key to
 * TouchParams.
 */
package com.fenriro.sdk.core;

import com.fenriro.sdk.core.params.TouchParams;

import java.util.HashMap;

public interface TouchListener {
    void onTouchesBegan(HashMap<Long, TouchParams> touchParams);

    void onTouchesCancelled(HashMap<Long, TouchParams> touchParams);

    void onTouchesEnded(HashMap<Long, TouchParams> touchParams);

    void onTouchesMoved(HashMap<Long, TouchParams> touchParams);
}
