/*
 * Holds three MutableStateFlow streams, one each for lists of music, visual and general effect
 * parameters, and each starts at an empty list. Every getter returns the same flow instance on
 * each call, so all callers observe and replace one shared list per type.
 */
package com.fenriro.sdk.editor.state;

import com.fenriro.sdk.editor.model.EffectParams;
import com.fenriro.sdk.editor.model.MusicEffectParams;
import com.fenriro.sdk.editor.model.VisualEffectParams;

import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * Each holder below is built from an empty list through StateFlowKt.MutableStateFlow.
 */
public final class StateFlowHolder {

    private final MutableStateFlow<List<MusicEffectParams>> primaryItems = StateFlowKt.MutableStateFlow(CollectionsKt.emptyList());
    private final MutableStateFlow<List<VisualEffectParams>> secondaryItems = StateFlowKt.MutableStateFlow(CollectionsKt.emptyList());
    private final MutableStateFlow<List<EffectParams>> thirdItems = StateFlowKt.MutableStateFlow(CollectionsKt.emptyList());

    /**
     * Returns the flow of MusicEffectParams lists, which is kept in the primaryItems field.
     */
    public MutableStateFlow<List<MusicEffectParams>> getSecondaryItems() {
        return primaryItems;
    }

    /**
     * Returns the flow of VisualEffectParams lists, which is kept in the secondaryItems field.
     */
    public MutableStateFlow<List<VisualEffectParams>> getPrimaryItems() {
        return secondaryItems;
    }

    public MutableStateFlow<List<EffectParams>> getThirdItems() {
        return thirdItems;
    }
}
