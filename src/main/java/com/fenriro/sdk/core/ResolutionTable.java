/*
 * Maps four quality tiers (low, medium, high and full HD) to resolution presets.
 */
package com.fenriro.sdk.core;

public interface ResolutionTable {

    OutputResolution.ResolutionPreset getLowResolution();

    OutputResolution.ResolutionPreset getMediumResolution();

    OutputResolution.ResolutionPreset getHighResolution();

    OutputResolution.ResolutionPreset getFullHdResolution();
}
