package com.fenriro.sdk.effects.repository;

import androidx.lifecycle.LiveData;

import com.fenriro.sdk.arcloud.data.source.model.ArEffect;
import com.fenriro.sdk.arcloud.data.source.model.Result;

import java.util.List;

import kotlin.Unit;

/**
 * Effects are exposed as observable LiveData and also through one-shot fetch and download calls.
 */
public interface EffectsRepository {

    LiveData<Result<List<ArEffect>>> getEffects();

    Object downloadEffect(ArEffect effect, kotlin.e0.d<? super Result<ArEffect>> continuation);

    Object fetchEffects(kotlin.e0.d<? super Result<? extends List<ArEffect>>> continuation);

    Object clearCache(kotlin.e0.d<? super Unit> continuation);
}
