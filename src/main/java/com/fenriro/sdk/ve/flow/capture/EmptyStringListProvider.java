/*
 * Answers every provide call with an empty list from the Kotlin standard library, never null.
 */
package com.fenriro.sdk.ve.flow.capture;

import com.fenriro.sdk.core.data.StringListProvider;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class EmptyStringListProvider implements StringListProvider {
    @Override
    public List<String> provide() {
        return CollectionsKt.emptyList();
    }
}
