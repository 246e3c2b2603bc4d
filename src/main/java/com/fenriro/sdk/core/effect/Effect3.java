/*
 * Effect with a cache key, render parameters and a per-size renderer factory.
 */
package com.fenriro.sdk.core.effect;

import android.util.Size;

public interface Effect3 extends EffectInfo2 {

	String getCacheKey();

	RenderParamsProvider getRenderParamsProvider();

	EffectRenderer createEffectRenderer(Size targetSize);
}
