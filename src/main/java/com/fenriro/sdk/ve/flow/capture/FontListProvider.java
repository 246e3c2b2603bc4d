/*
 * Satisfies provide by returning the resource names that the shared EffectRegistry instance
 * reports at call time.
 */
package com.fenriro.sdk.ve.flow.capture;

import com.fenriro.sdk.core.data.StringProvider;
import com.fenriro.sdk.effect.registry.EffectRegistry;

import java.util.List;

public final class FontListProvider implements StringProvider {
    @Override
    public List<String> provide() {
        return EffectRegistry.INSTANCE.getResourceNames();
    }
}
