package com.fenriro.sdk.arcloud.data.source.local

import androidx.lifecycle.LiveData
import com.fenriro.sdk.arcloud.data.source.model.ArEffect

/**
 * Interface for database access on Effect related operations.
 */
interface EffectDao {

    /**
     * An effect whose id is already stored replaces that row.
     */
    suspend fun insertEffect(effect: ArEffect)

    suspend fun deleteEffect(effect: ArEffect)

    @Throws(Exception::class)
    suspend fun getAllEffects(): List<ArEffect>

    fun observeEffects(): LiveData<List<ArEffect>>

    /**
     * Completes with null when no row has that name.
     */
    @Throws(Exception::class)
    suspend fun getEffectByName(name: String?): ArEffect?

    suspend fun insertEffects(effects: List<ArEffect>)

    /**
     * The implementation deletes only rows with a null eTag; rows that have an eTag remain.
     */
    suspend fun clearEffects()

}
