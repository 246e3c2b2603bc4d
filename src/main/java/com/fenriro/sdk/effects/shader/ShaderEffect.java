/*
 * Describes a shader effect set by a variant number and a reverse flag. Each call to
 * createEffectRenderer builds a new PassthroughProgram from those two values and the preview size.
 * The instance also reports type 1 and a cache key built from its settings.
 */
package com.fenriro.sdk.effects.shader;

import android.util.Size;

import com.fenriro.sdk.core.effect.Effect3;
import com.fenriro.sdk.core.effect.EffectRenderer;
import com.fenriro.sdk.core.effect.RenderParamsProvider;

import java.util.UUID;

public class ShaderEffect implements Effect3 {

    private final UUID uuid = UUID.randomUUID();

    private final int variant;
    private final boolean reverse;

    public ShaderEffect(boolean reverse, int variant) {
        this.variant = variant;
        this.reverse = reverse;
    }

    @Override
    public EffectRenderer createEffectRenderer(Size previewSize) {
        return new PassthroughProgram(reverse, variant, previewSize);
    }

    @Override
    public String getCacheKey() {
        // The key joins the class name, the variant and the flag. For example, variant 2 reversed
        // gives the class name followed by "2true". Instances with equal settings share a key
        // while their uuids still differ.
        return ShaderEffect.class.getName() + variant + reverse;
    }

    @Override
    public RenderParamsProvider getRenderParamsProvider() {
        return () -> null;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }
}
