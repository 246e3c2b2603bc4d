/*
 * Holds the one migration from schema 1 to 2, which adds a required arType text column to
 * ArEffect.
 */
package com.fenriro.sdk.arcloud.data.source.local

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal object EffectsMigrations {

    private val MIGRATION_1_2 = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // SQLite lets a NOT NULL column be added only with a default, which also fills the
            // existing rows.
            database.execSQL("ALTER TABLE ArEffect ADD COLUMN arType TEXT NOT NULL DEFAULT ''")
        }
    }

    fun getMigration(): Migration = MIGRATION_1_2
}
