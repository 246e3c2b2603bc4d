/*
 * Supplies the empty transition choice for the transition list: fixed icon, thumbnail and title
 * resource ids, and one TransitionEffect created with the provider.
 */
package com.fenriro.sdk.veui.data.transition;

import com.fenriro.sdk.core.effect.EffectInfo2;
import com.fenriro.sdk.effect.registry.DrawableResources;
import com.fenriro.sdk.effect.registry.EffectResourceIds;
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider;

public final class EmptyTransitionProvider implements
        TransitionEffectProvider<EffectInfo2>
{
    /**
     * Created once per provider, so provide() returns this same instance on every call.
     */
    private final TransitionEffect effect = new TransitionEffect();
    /**
     * The runtime class of the instance above, so getClazz() matches what provide() returns.
     */
    private final Class<? extends EffectInfo2> effectClass = effect.getClass();
    private final int thumbRes = DrawableResources.ic_transition_thumb_empty;
    private final int iconRes = DrawableResources.ic_transition_empty;
    private final int titleRes = EffectResourceIds.transition_effect_empty;

    @Override
    public Class<? extends EffectInfo2> getClazz() {
        return effectClass;
    }

    @Override
    public int getIconRes() {
        return iconRes;
    }

    @Override
    public int getThumbRes() {
        return thumbRes;
    }

    @Override
    public int getTitleRes() {
        return titleRes;
    }

    @Override
    public EffectInfo2 provide() {
        return effect;
    }
}
