/*
 * Draws one effect frame from video and camera textures, and releases its resources.
 */
package com.fenriro.sdk.core.effect;

import com.fenriro.sdk.core.media2.Releasable;

import java.nio.FloatBuffer;

public interface EffectRenderer extends Releasable {

	void render(
			int videoTextureId,
			int cameraTextureId,
			FloatBuffer cameraTexTransform,
			float timestampSeconds,
			float cameraTextureAlpha
	);
}
