/*
 * Turns a resolution preset and an aspect ratio into a pixel Size, and maps one preset to another.
 */
package com.fenriro.sdk.core;

import android.util.Size;

public interface SizeResolver {
    Size getSizeForAspect(OutputResolution.ResolutionPreset resolutionPreset, AspectRatio aspectRatio);

    OutputResolution.ResolutionPreset getResolutionFor(OutputResolution.ResolutionPreset resolutionPreset);
}
