/*
 * Four effect levels, ordered from no mask up to high.
 */
package com.fenriro.sdk.core;

public enum EffectsLevel {
    EFFECTS_L0_NO_MASK,
    EFFECTS_L1_LOW,
    EFFECTS_L2_MEDIUM,
    EFFECTS_L3_HIGH
}
