package com.fenriro.sdk.arcloud.data.source.local;

import androidx.room.e0;
import androidx.room.m0;
import androidx.room.u0;
import androidx.room.w0;

import i.t.a.g_2;
import i.t.a.h_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In table ArEffect, id is the only key. name, uri, typeId and arType are NOT NULL; preview and
 * eTag may be null.
 */
public final class EffectsDatabase_Impl extends EffectsDatabase {
  private volatile EffectDao _effectDao;

  @Override
  protected h_2 a(e0 _db) {
    final w0 _openCallback = new w0(_db, new w0.a(2) {
      @Override
      public void a(g_2 _db) {
        // Keep these columns and NOT NULL flags in step with the expected info built in g below,
        // or its check reports a mismatch.
        _db.b("CREATE TABLE IF NOT EXISTS `ArEffect` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `uri` TEXT NOT NULL, `preview` TEXT, `eTag` TEXT, `typeId` INTEGER NOT NULL, `arType` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.b("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash equals the first string passed along with the callback below, and the two must
        // stay identical.
        _db.b("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0526c63bee3554e7105ae81289bb8a0f')");
      }

      @Override
      public void b(g_2 _db) {
        // Drops the table first, then runs b on every registered callback in g.
        _db.b("DROP TABLE IF EXISTS `ArEffect`");
        if (g != null) {
          for (int _i = 0, _size = g.size(); _i < _size; _i++) {
            ((u0.b) g.get(_i)).b(_db);
          }
        }
      }

      @Override
      protected void c(g_2 _db) {
        if (g != null) {
          for (int _i = 0, _size = g.size(); _i < _size; _i++) {
            ((u0.b) g.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void d(g_2 _db) {
        // The handle is stored in a_4 before a(_db) and the callbacks' c run.
        a_4 = _db;
        EffectsDatabase_Impl.this.a(_db);
        if (g != null) {
          for (int _i = 0, _size = g.size(); _i < _size; _i++) {
            ((u0.b) g.get(_i)).c(_db);
          }
        }
      }

      @Override
      public void e(g_2 _db) {
      }

      @Override
      public void f(g_2 _db) {
        androidx.room.f1.c.a(_db);
      }

      @Override
      protected w0.b g(g_2 _db) {
        // The third argument mirrors NOT NULL in the DDL above. The fourth is 1 only for id, its
        // position in the PRIMARY KEY.
        final HashMap<String, androidx.room.f1.g_2.a> _columnsArEffect = new HashMap<String, androidx.room.f1.g_2.a>(7);
        _columnsArEffect.put("id", new androidx.room.f1.g_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsArEffect.put("name", new androidx.room.f1.g_2.a("name", "TEXT", true, 0, null, 1));
        _columnsArEffect.put("uri", new androidx.room.f1.g_2.a("uri", "TEXT", true, 0, null, 1));
        _columnsArEffect.put("preview", new androidx.room.f1.g_2.a("preview", "TEXT", false, 0, null, 1));
        _columnsArEffect.put("eTag", new androidx.room.f1.g_2.a("eTag", "TEXT", false, 0, null, 1));
        _columnsArEffect.put("typeId", new androidx.room.f1.g_2.a("typeId", "INTEGER", true, 0, null, 1));
        _columnsArEffect.put("arType", new androidx.room.f1.g_2.a("arType", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.f1.g_2.b> _foreignKeysArEffect = new HashSet<androidx.room.f1.g_2.b>(0);
        final HashSet<androidx.room.f1.g_2.d> _indicesArEffect = new HashSet<androidx.room.f1.g_2.d>(0);
        final androidx.room.f1.g_2 _infoArEffect = new androidx.room.f1.g_2("ArEffect", _columnsArEffect, _foreignKeysArEffect, _indicesArEffect);
        final androidx.room.f1.g_2 _existingArEffect = androidx.room.f1.g_2.a(_db, "ArEffect");
        // On a mismatch, returns false with the expected and found schemas in the message; the
        // table itself is left unchanged.
        if (! _infoArEffect.equals(_existingArEffect)) {
          return new w0.b(false, "ArEffect(com.fenriro.sdk.arcloud.data.source.model.ArEffect).\n"
                  + " Expected:\n" + _infoArEffect + "\n"
                  + " Found:\n" + _existingArEffect);
        }
        return new w0.b(true, null);
      }
    }, "0526c63bee3554e7105ae81289bb8a0f", "a7d0a4b612229aca503d480e2ea5dfda");
    final h_2.b.a _sqliteConfigBuilder = h_2.b.a(_db.b);
    _sqliteConfigBuilder.a(_db.c);
    _sqliteConfigBuilder.a(_openCallback);
    final h_2.b _sqliteConfig = _sqliteConfigBuilder.a();
    final h_2 _helper = _db.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<androidx.room.e1.b> a(
      Map<Class<? extends androidx.room.e1.a>, androidx.room.e1.a> map) {
    return Arrays.asList();
  }

  @Override
  protected m0 d() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only ArEffect is tracked; there are no shadow tables or views.
    return new m0(this, _shadowTablesMap, _viewTables, "ArEffect");
  }

  @Override
  public Set<Class<? extends androidx.room.e1.a>> k() {
    final Set<Class<? extends androidx.room.e1.a>> _autoMigrationSpecs =
        new HashSet<Class<? extends androidx.room.e1.a>>();
    return _autoMigrationSpecs;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> l() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(EffectDao.class, EffectDaoImpl.getRequiredTypeConverters());
    return _typeConvertersMap;
  }

  @Override
  public EffectDao effectDao() {
    // Double-checked locking: the volatile field publishes the DAO safely, so all callers share
    // one EffectDaoImpl per database instance.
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
