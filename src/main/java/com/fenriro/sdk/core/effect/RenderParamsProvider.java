/*
 * Exposes render parameters as a FloatBuffer.
 */
package com.fenriro.sdk.core.effect;

import java.nio.FloatBuffer;

public interface RenderParamsProvider {

	FloatBuffer getBuffer();
}
