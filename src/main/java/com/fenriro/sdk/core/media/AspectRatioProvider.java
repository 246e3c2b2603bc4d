/*
 * Supplies an AspectRatio; DefaultAspectRatioProvider returns a fixed one.
 */
package com.fenriro.sdk.core.media;

import com.fenriro.sdk.core.AspectRatio;

public interface AspectRatioProvider {

    AspectRatio provide();

}
