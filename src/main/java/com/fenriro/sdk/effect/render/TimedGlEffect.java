/*
 * Places an effect and its renderer on the timeline by copying the start and end window, time and
 * total from a given TimeSpan. renderFrame hands the viewport size, the provider's current buffer
 * and two fractions to the renderer. getType and getDrawable read through to the effect. release
 * frees only the renderer; the drawable and the parameter provider are left to whoever supplied
 * them.
 */
package com.fenriro.sdk.effect.render;

import com.fenriro.sdk.core.effect.Effect3;
import com.fenriro.sdk.core.effect.EffectRenderer;
import com.fenriro.sdk.core.effect.RenderParamsProvider;
import com.fenriro.sdk.core.media2.Releasable;
import com.fenriro.sdk.effects.timeline.TimeSpan;

public class TimedGlEffect extends TimeSpan implements Releasable {
    private final EffectRenderer renderer;
    private final Effect3 drawable;
    private final RenderParamsProvider timer;

    public TimedGlEffect(Effect3 drawable, EffectRenderer renderer, TimeSpan timeSpan, RenderParamsProvider timer) {
        super(
                timeSpan.getStartWindow(),
                timeSpan.getStartTime(),
                timeSpan.getStartTotal(),
                timeSpan.getEndWindow(),
                timeSpan.getEndTime(),
                timeSpan.getEndTotal()
        );
        this.drawable = drawable;
        this.renderer = renderer;
        this.timer = timer;
    }

    public void renderFrame(int viewportWidth, int viewportHeight, float widthFraction, float heightFraction) {
        // The buffer is fetched from the provider on every call, so each frame sees its current
        // values.
        renderer.render(viewportWidth, viewportHeight, timer.getBuffer(), widthFraction, heightFraction);
    }

    public int getType() {
        return drawable.getType();
    }

    public Effect3 getDrawable() {
        return drawable;
    }

    @Override
    public void release() {
        renderer.release();
    }

    @Override
    public String toString() {
        return "GLTimedEffect{ renderer=" + renderer +
                ", drawable=" + drawable +
                super.toString() +
                "}";
    }
}
