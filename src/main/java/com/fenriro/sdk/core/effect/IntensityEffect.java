/*
 * Effect that also exposes an intensity value.
 */
package com.fenriro.sdk.core.effect;

public interface IntensityEffect extends EffectInfo2 {

	float getIntensity();
}
