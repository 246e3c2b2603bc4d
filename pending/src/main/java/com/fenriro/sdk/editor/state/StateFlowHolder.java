package com.fenriro.sdk.editor.state;

import com.fenriro.sdk.editor.model.EffectParams;
import com.fenriro.sdk.editor.model.MusicEffectParams;
import com.fenriro.sdk.editor.model.VisualEffectParams;

import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlinx.coroutines.f3.o_2;

/**
 * Each holder below is built from an empty list through x_2.a.
 */
public final class StateFlowHolder {

    private final o_2<List<MusicEffectParams>> primaryItems = kotlinx.coroutines.f3.x_2.a(CollectionsKt.emptyList());
    private final o_2<List<VisualEffectParams>> secondaryItems = kotlinx.coroutines.f3.x_2.a(CollectionsKt.emptyList());
    private final o_2<List<EffectParams>> thirdItems = kotlinx.coroutines.f3.x_2.a(CollectionsKt.emptyList());

    /**
     * getSecondaryItems returns primaryItems and getPrimaryItems returns secondaryItems, so choose
     * by element type rather than by name.
     */
    public o_2<List<MusicEffectParams>> getSecondaryItems() {
        return primaryItems;
    }

    public o_2<List<VisualEffectParams>> getPrimaryItems() {
        return secondaryItems;
    }

    public o_2<List<EffectParams>> getThirdItems() {
        return thirdItems;
    }
}
