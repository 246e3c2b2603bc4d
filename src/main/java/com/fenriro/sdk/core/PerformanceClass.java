/*
 * Ranks device capability in six classes. Each class fixes an optimal output resolution preset and
 * an effects level, and HardwareCapabilitiesDetector chooses the class.
 */
package com.fenriro.sdk.core;

public enum PerformanceClass {
    /**
     * C0 and C1 have identical settings (VGA360 with no mask), so code that must tell them apart
     * has to compare the constants, not their getters.
     */
    PERF_C0_NOT_SUPPORTED(OutputResolution.ResolutionPreset.VGA360, EffectsLevel.EFFECTS_L0_NO_MASK),
    PERF_C1_LOWEST(OutputResolution.ResolutionPreset.VGA360, EffectsLevel.EFFECTS_L0_NO_MASK),
    PERF_C2_LOW(OutputResolution.ResolutionPreset.VGA360, EffectsLevel.EFFECTS_L1_LOW),
    PERF_C3_MEDIUM(OutputResolution.ResolutionPreset.HD, EffectsLevel.EFFECTS_L2_MEDIUM),
    PERF_C4_HIGH(OutputResolution.ResolutionPreset.FHD, EffectsLevel.EFFECTS_L2_MEDIUM),
    PERF_C5_HIGHEST(OutputResolution.ResolutionPreset.FHD, EffectsLevel.EFFECTS_L3_HIGH);

    private final EffectsLevel effectsClass;
    private final OutputResolution.ResolutionPreset optimalResolution;

    PerformanceClass(OutputResolution.ResolutionPreset optimalResolution, EffectsLevel effectsClass) {
        this.optimalResolution = optimalResolution;
        this.effectsClass = effectsClass;
    }

    public final EffectsLevel getEffectsClass() {
        return this.effectsClass;
    }

    public final OutputResolution.ResolutionPreset getOptimalResolution() {
        return this.optimalResolution;
    }
}
