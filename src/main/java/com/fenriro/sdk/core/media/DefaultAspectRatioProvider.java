/*
 * Returns a new AspectRatio built from 9.0 / 16.0 on every call.
 */
package com.fenriro.sdk.core.media;

import com.fenriro.sdk.core.AspectRatio;

public final class DefaultAspectRatioProvider implements AspectRatioProvider {

    @Override
    public AspectRatio provide() {
        return new AspectRatio(9.0 / 16.0);
    }

}
