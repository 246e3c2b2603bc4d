package com.fenriro.sdk.core;

/**
 * Maps four quality tiers to resolution presets.
 */
public interface ResolutionTable {

    VideoResolution.ResolutionPreset getLowResolution();

    VideoResolution.ResolutionPreset getMediumResolution();

    VideoResolution.ResolutionPreset getHighResolution();

    VideoResolution.ResolutionPreset getFullHdResolution();
}
