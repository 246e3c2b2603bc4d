/*
 * Checks the local effects store: EffectsLocalDataSource over the dao of EffectsDatabase, and the
 * database's upgrade from a version 1 file. The first test saves effects, overwrites one by id,
 * looks effects up by name and clears some. The second test writes a version 1 table straight
 * through SQLiteDatabase, then opens it through getInstance so the upgrade runs on it.
 */
package com.fenriro.sdk.arcloud

import android.database.sqlite.SQLiteDatabase
import com.fenriro.sdk.arcloud.data.source.local.EffectsDatabase
import com.fenriro.sdk.arcloud.data.source.local.EffectsLocalDataSource
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.Result
import com.fenriro.sdk.effects.repository.EffectsException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EffectsDatabaseTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun storesReadsAndClearsOnlyEffectsWithoutETag() = runBlocking {
        val db = EffectsDatabase.getInstance(context)
        val local = EffectsLocalDataSource(db.effectDao(), Dispatchers.IO)
        local.saveEffects(listOf(
            ArEffect(id = 1, name = "Beard", uri = "/e/Beard", eTag = "t1", arType = "mask"),
            ArEffect(id = 2, name = "warm", uri = "/l/warm.png", typeId = 1000),
        ))
        // The same id 1 again: the stored row takes the new uri and eTag rather than adding a
        // second Beard.
        local.saveEffect(ArEffect(id = 1, name = "Beard", uri = "/e/Beard2", eTag = "t2"))

        val beard = (local.getEffectsByName("Beard") as Result.Success).data
        assertEquals("/e/Beard2", beard.uri)
        assertEquals("t2", beard.eTag)
        // A missing name gives a Result.Error carrying an EffectsException, not null.
        assertTrue((local.getEffectsByName("nope") as Result.Error).exception is EffectsException)

        // Worked case: warm has no eTag and is removed, while Beard has one and stays.
        local.deleteInitialEffects()
        assertEquals(listOf("Beard"), (local.getEffectsList() as Result.Success).data.map { it.name })
        db.close()
    }

    @Test
    fun migratesVersion1KeepingRows() = runBlocking {
        // Opening the file directly needs its parent directory, which may not exist yet.
        context.getDatabasePath("Effects").parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("Effects"), null).use {
            // The version 1 table has no arType column.
            it.execSQL("CREATE TABLE ArEffect (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `uri` TEXT NOT NULL, `preview` TEXT, `eTag` TEXT, `typeId` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            it.execSQL("INSERT INTO ArEffect VALUES (7, 'Old', '/e/Old', NULL, 'x', 1001)")
            // Setting version 1 makes getInstance treat the file as an older version and upgrade
            // it.
            it.version = 1
        }
        val db = EffectsDatabase.getInstance(context)
        val old = db.effectDao().getEffectByName("Old")!!
        assertEquals(7, old.id)
        // The row gets an empty arType from the upgrade and keeps its other values.
        assertEquals("", old.arType)
        db.close()
    }
}
