/*
 * Room database class for the single ArEffect table. createOpenHelper wires up a RoomOpenHelper
 * delegate that creates the table and the room_master_table record, checks the on-disk schema
 * against an expected column set, and stores the opened handle; the configured factory then builds
 * the helper. The invalidation tracker watches ArEffect, which is what lets
 * EffectDaoImpl.observeEffects refresh. effectDao hands out one lazily built EffectDaoImpl per
 * database instance.
 */
package com.fenriro.sdk.arcloud.data.source.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class EffectsDatabase_Impl extends EffectsDatabase {
  /**
   * volatile, so the unlocked read in effectDao sees a fully constructed DAO.
   */
  private volatile EffectDao _effectDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration _db) {
    // The delegate is given version 2. The two strings after it are the identity and legacy hashes
    // that RoomOpenHelper checks, and the first equals the value createAllTables writes into
    // room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(_db, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Keep these columns and NOT NULL flags in step with the expected info built in onValidateSchema below,
        // or its check reports a mismatch.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ArEffect` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `uri` TEXT NOT NULL, `preview` TEXT, `eTag` TEXT, `typeId` INTEGER NOT NULL, `arType` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0526c63bee3554e7105ae81289bb8a0f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the table first, then runs onDestructiveMigration on every registered callback.
        _db.execSQL("DROP TABLE IF EXISTS `ArEffect`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs after createAllTables on a fresh database and forwards onCreate to each registered
        // callback.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored in mDatabase before internalInitInvalidationTracker(_db) and the callbacks' onOpen run.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column is built as (name, type, notNull, primaryKeyPosition, default, createdFrom).
        // id has primary-key position 1 and the other columns 0; preview and eTag are the only
        // nullable columns, matching the CREATE TABLE statement.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsArEffect = new HashMap<String, androidx.room.util.TableInfo.Column>(7);
        _columnsArEffect.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsArEffect.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsArEffect.put("uri", new androidx.room.util.TableInfo.Column("uri", "TEXT", true, 0, null, 1));
        _columnsArEffect.put("preview", new androidx.room.util.TableInfo.Column("preview", "TEXT", false, 0, null, 1));
        _columnsArEffect.put("eTag", new androidx.room.util.TableInfo.Column("eTag", "TEXT", false, 0, null, 1));
        _columnsArEffect.put("typeId", new androidx.room.util.TableInfo.Column("typeId", "INTEGER", true, 0, null, 1));
        _columnsArEffect.put("arType", new androidx.room.util.TableInfo.Column("arType", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysArEffect = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesArEffect = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoArEffect = new androidx.room.util.TableInfo("ArEffect", _columnsArEffect, _foreignKeysArEffect, _indicesArEffect);
        // Reads the live table's structure; any difference in columns, foreign keys or indices
        // makes equals fail.
        final androidx.room.util.TableInfo _existingArEffect = androidx.room.util.TableInfo.read(_db, "ArEffect");
        // On a mismatch the result carries both descriptions, so the failure message shows
        // expected against found.
        if (! _infoArEffect.equals(_existingArEffect)) {
          return new RoomOpenHelper.ValidationResult(false, "ArEffect(com.fenriro.sdk.arcloud.data.source.model.ArEffect).\n"
                  + " Expected:\n" + _infoArEffect + "\n"
                  + " Found:\n" + _existingArEffect);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "0526c63bee3554e7105ae81289bb8a0f", "a7d0a4b612229aca503d480e2ea5dfda");
    // The SQLite helper is built from the configuration's context and file name, with the
    // RoomOpenHelper as its callback, by whatever factory the configuration supplies.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(_db.context);
    _sqliteConfigBuilder.name(_db.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = _db.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<androidx.room.migration.Migration> getAutoMigrations(
      Map<Class<? extends androidx.room.migration.AutoMigrationSpec>, androidx.room.migration.AutoMigrationSpec> map) {
    return Arrays.asList();
  }

  @Override
  public void clearAllTables() {
    // Checks the calling thread before any blocking disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ArEffect`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint copies committed changes into the main database file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so the VACUUM is skipped when this call itself
      // runs inside an outer transaction that is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views are registered; only changes to ArEffect notify observers such as
    // EffectDaoImpl.observeEffects.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ArEffect");
  }

  @Override
  public Set<Class<? extends androidx.room.migration.AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final Set<Class<? extends androidx.room.migration.AutoMigrationSpec>> _autoMigrationSpecs =
        new HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>>();
    return _autoMigrationSpecs;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO reports its own converters; EffectDaoImpl's list is empty.
    _typeConvertersMap.put(EffectDao.class, EffectDaoImpl.getRequiredTypeConverters());
    return _typeConvertersMap;
  }

  @Override
  public EffectDao effectDao() {
    // Double-checked locking: the unlocked check serves the common case, and the second check
    // inside synchronized stops two threads from each building an EffectDaoImpl.
    if (_effectDao != null) {
      return _effectDao;
    } else {
      synchronized(this) {
        if(_effectDao == null) {
          _effectDao = new EffectDaoImpl(this);
        }
        return _effectDao;
      }
    }
  }
}
