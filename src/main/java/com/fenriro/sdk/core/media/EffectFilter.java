/*
 * Decides which ArEffect values pass, and builds an EffectHandler from an ArEffectInfo.
 */
package com.fenriro.sdk.core.media;

import com.fenriro.sdk.arcloud.data.source.model.ArEffect;
import com.fenriro.sdk.core.effect.ArEffectInfo;

public interface EffectFilter {

    boolean accepts(ArEffect effect);

    EffectHandler filterEffects(ArEffectInfo derivedFrom);

}
