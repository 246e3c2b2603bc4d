/*
 * Declares the Room database of ArEffect rows at schema version 2 and builds it under the file
 * name "Effects". It registers the 1-to-2 migration, so an older database is upgraded rather than
 * rejected.
 */
package com.fenriro.sdk.arcloud.data.source.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.fenriro.sdk.arcloud.data.source.model.ArEffect

@Database(entities = [ArEffect::class], version = 2, exportSchema = true)
internal abstract class EffectsDatabase : RoomDatabase() {
    abstract fun effectDao(): EffectDao

    companion object {
        /**
         * Builds a new instance on every call, because nothing here caches it.
         */
        fun getInstance(context: Context): EffectsDatabase =
            Room.databaseBuilder(
                context.applicationContext,
                EffectsDatabase::class.java,
                "Effects"
            ).apply {
                addMigrations(EffectsMigrations.getMigration())
            }.build()
    }
}
