package com.fenriro.sdk.effect.registry;

import com.fenriro.sdk.core.effect.Provider;

/**
 * Interface provides access to the main effect info.
 *
 */
public interface EffectInfo2<T> extends Provider<T> {

    /**
     * @return Effect ID
     */
    String getId();

    /**
     * @return Class of Effect Instance
     */
    Class<? extends T> getClazz();

    /**
     * @return Effect name resource ID
     */
    int getNameRes();

    /**
     * @return Effect icon resource ID
     */
    int getIconRes();

    /**
     * @return Effect color resource ID
     */
    int getColorRes();
}
