/*
 * Identifies an effect by an integer type and a UUID.
 */
package com.fenriro.sdk.core.effect;

import java.util.UUID;

public interface EffectInfo2 {

	int getType();

	UUID getUuid();
}
