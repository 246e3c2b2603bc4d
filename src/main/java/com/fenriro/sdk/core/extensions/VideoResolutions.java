package com.fenriro.sdk.core.extensions;

import com.fenriro.sdk.core.OutputResolution;

@SuppressWarnings("WeakerAccess")
public final class VideoResolutions {
    private VideoResolutions() { /* Hidden constructor */ }

    /**
     * Falls back to VGA240 when no preset has the given size
     */
    public static final OutputResolution.ResolutionPreset findResolution(int frameSize) {
        for (OutputResolution.ResolutionPreset preset : OutputResolution.ResolutionPreset.values()) {
            if (preset.getSize() == frameSize) {
                return preset;
            }
        }
        return OutputResolution.ResolutionPreset.VGA240;
    }

    /**
     * Returns -1 when no preset has the given size
     */
    public static final int findBitrate(int size) {
        // Same first-match rule as findResolution.
        for (OutputResolution.ResolutionPreset preset : OutputResolution.ResolutionPreset.values()) {
            if (preset.getSize() == size) {
                return preset.getBitrateBps();
            }
        }
        return -1;
    }
}
