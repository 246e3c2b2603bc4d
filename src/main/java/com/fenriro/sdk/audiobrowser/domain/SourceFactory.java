/*
 * Contract that maps an ApiException to an AudioBrowserError through one create method.
 */
package com.fenriro.sdk.audiobrowser.domain;

import com.fenriro.sdk.audiobrowser.AudioBrowserError;
import com.fenriro.sdk.audiobrowser.mubert.ApiException;

public interface SourceFactory {
    AudioBrowserError create(ApiException apiException);
}
