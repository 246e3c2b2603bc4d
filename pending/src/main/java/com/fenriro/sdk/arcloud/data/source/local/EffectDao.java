package com.fenriro.sdk.arcloud.data.source.local;

import androidx.lifecycle.LiveData;

import com.fenriro.sdk.arcloud.data.source.model.ArEffect;

import java.util.List;

import kotlin.Unit;

/**
 * Interface for database access on Effect related operations.
 */
public interface EffectDao {

    /**
     * An effect whose id is already stored replaces that row.
     */
    Object insertEffect(ArEffect effect, kotlin.e0.d<? super Unit> continuation);

    Object deleteEffect(ArEffect effect , kotlin.e0.d<? super Unit> continuation);

    Object getAllEffects(kotlin.e0.d<? super List<ArEffect>> continuation) throws Exception;

    LiveData<List<ArEffect>> observeEffects();

    /**
     * Completes with null when no row has that name.
     */
    Object getEffectByName(String name, kotlin.e0.d<? super ArEffect> continuation) throws Exception;

    Object insertEffects(List<ArEffect> effects, kotlin.e0.d<? super Unit> continuation);

    /**
     * The implementation deletes only rows with a null eTag; rows that have an eTag remain.
     */
    Object clearEffects(kotlin.e0.d<? super Unit> continuation);

}
