/*
 * Describes an effect of type 1 whose renderer is a PassthroughProgram built from a reverse flag,
 * a duration and the surface size. Each instance has its own random UUID, but its cache key
 * depends only on the two settings.
 */
package com.fenriro.sdk.effect.shader;

import android.util.Size;

import com.fenriro.sdk.core.effect.EffectRenderer;
import com.fenriro.sdk.core.effect.Effect3;
import com.fenriro.sdk.core.effect.RenderParamsProvider;

import java.util.UUID;

public class EffectRendererFactory implements Effect3 {

    private final boolean reverse;
    private final int duration;
    /**
     * Random for each instance, so two factories with equal settings share a cache key but report
     * different UUIDs.
     */
    private final UUID uuid = UUID.randomUUID();

    public EffectRendererFactory(boolean reverse, int duration) {
        this.reverse = reverse;
        this.duration = duration;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }

    @Override
    public String getCacheKey() {
        // For duration 500 and reverse true, the key is the class name followed by "500true".
        return EffectRendererFactory.class.getName() + duration + reverse;
    }

    @Override
    public RenderParamsProvider getRenderParamsProvider() {
        return () -> null;
    }

    @Override
    public EffectRenderer createEffectRenderer(Size surfaceSize) {
        // A new renderer is built on every call, sized to the surface passed in.
        return new PassthroughProgram(reverse, duration, surfaceSize);
    }
}
