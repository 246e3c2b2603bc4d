package com.fenriro.sdk.di4

import com.fenriro.sdk.core.data.CacheDirectoryProvider
import com.fenriro.sdk.editor.state.EffectsViewModel

/**
 * Base define for [EffectsViewModel]
 */
internal object DefaultPresenterDefinition : Function2<x.b.c.m.a, x.b.c.j.a, EffectsViewModel> {

    /**
     * Internal, so code outside this module cannot reference it. cachesDir is the
     * CacheDirectoryProvider requested here.
     */
    override fun invoke(p1: x.b.c.m.a, p2: x.b.c.j.a): EffectsViewModel {
        return EffectsViewModel(
            cachesDir = p1.a<CacheDirectoryProvider>(CacheDirectoryProvider::class, null, null)
        )
    }
}
