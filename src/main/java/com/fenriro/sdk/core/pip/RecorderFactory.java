/*
 * Builds a Recorder that is given an Android Context.
 */
package com.fenriro.sdk.core.pip;

import android.content.Context;

public interface RecorderFactory {
    Recorder createRecorder(Context context);
}
