package com.fenriro.sdk.arcloud.data.source.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.b1;
import androidx.room.c0;
import androidx.room.g0;
import androidx.room.h0;
import androidx.room.u0;
import androidx.room.x0;

import com.fenriro.sdk.arcloud.data.source.model.ArEffect;

import i.t.a.k_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

/**
 * Raw queries spell the table areffect, while the other SQL uses `ArEffect`. SQLite table names
 * are case-insensitive, so both refer to the same table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EffectDaoImpl implements EffectDao {
  private final u0 database;

  private final h0<ArEffect> insertAdapter;

  private final g0<ArEffect> deleteAdapter;

  // Used by clearEffects. Its SQL removes only rows whose eTag is NULL.
  private final b1 deleteWithoutETagStatement;

  public EffectDaoImpl(u0 __db) {
    this.database = __db;
    this.insertAdapter = new h0<ArEffect>(__db) {
      @Override
      public String c() {
        // OR REPLACE means writing an effect whose id already exists overwrites that whole row, so
        // insert also serves as update.
        return "INSERT OR REPLACE INTO `ArEffect` (`id`,`name`,`uri`,`preview`,`eTag`,`typeId`,`arType`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void a(k_2 stmt, ArEffect value) {
        // Parameters are 1-based and follow the column list above. id and typeId are ints and are
        // always bound.
        stmt.a(1, value.getId());
        // A null name, uri or arType binds NULL. Those columns are NOT NULL with no default, so
        // the write aborts with a constraint error.
        if (value.getName() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getName());
        }
        if (value.getUri() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.getUri());
        }
        if (value.getPreview() == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.getPreview());
        }
        if (value.getETag() == null) {
          stmt.a(5);
        } else {
          stmt.a(5, value.getETag());
        }
        stmt.a(6, value.getTypeId());
        if (value.getArType() == null) {
          stmt.a(7);
        } else {
          stmt.a(7, value.getArType());
        }
      }
    };
    this.deleteWithoutETagStatement = new b1(__db) {
      @Override
      public String c() {
        // Rows that carry an eTag are kept.
        final String _query = "DELETE FROM areffect WHERE eTag IS NULL";
        return _query;
      }
    };
    this.deleteAdapter = new g0<ArEffect>(__db) {
      @Override
      public String c() {
        // Deleting an id that is not stored affects no rows.
        return "DELETE FROM `ArEffect` WHERE `id` = ?";
      }

      @Override
      public void a(k_2 stmt, ArEffect value) {
        // Only id is used; every other field of the passed effect is ignored.
        stmt.a(1, value.getId());
      }
    };
    new g0<ArEffect>(__db) {
      @Override
      public String c() {
        return "UPDATE OR ABORT `ArEffect` SET `id` = ?,`name` = ?,`uri` = ?,`preview` = ?,`eTag` = ?,`typeId` = ?,`arType` = ? WHERE `id` = ?";
      }

      @Override
      public void a(k_2 stmt, ArEffect value) {
        stmt.a(1, value.getId());
        if (value.getName() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getName());
        }
        if (value.getUri() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.getUri());
        }
        if (value.getPreview() == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.getPreview());
        }
        if (value.getETag() == null) {
          stmt.a(5);
        } else {
          stmt.a(5, value.getETag());
        }
        stmt.a(6, value.getTypeId());
        if (value.getArType() == null) {
          stmt.a(7);
        } else {
          stmt.a(7, value.getArType());
        }
        stmt.a(8, value.getId());
      }
    };
    new b1(__db) {
      @Override
      public String c() {
        final String _query = "DELETE FROM areffect";
        return _query;
      }
    };
  }

  // All stored fields are int or String, so no converters are needed.
  public static List<Class<?>> getRequiredTypeConverters() {
    return Collections.<Class<?>>emptyList();
  }

  @Override
  public Object insertEffect(final ArEffect effect,
      kotlin.e0.d<? super Unit> continuation) {
    return c0.a(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // p is reached only when the write returns normally; e runs in finally on every path.
        database.c();
        try {
          insertAdapter.a(effect);
          database.p();
          return Unit.INSTANCE;
        } finally {
          database.e();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteEffect(final ArEffect effect,
      kotlin.e0.d<? super Unit> continuation) {
    return c0.a(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.c();
        try {
          deleteAdapter.a(effect);
          database.p();
          return Unit.INSTANCE;
        } finally {
          database.e();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAllEffects(kotlin.e0.d<? super List<ArEffect>> continuation) throws
      Exception {
    // There is no ORDER BY, so list order is whatever SQLite returns. An empty table gives an
    // empty list, never null.
    final String _sql = "SELECT * FROM areffect";
    final x0 _statement = x0.b(_sql, 0);
    final CancellationSignal _cancellationSignal = androidx.room.f1.c.a();
    return c0.a(database, false, _cancellationSignal, new Callable<List<ArEffect>>() {
      @Override
      public List<ArEffect> call() throws Exception {
        final Cursor _cursor = androidx.room.f1.c.a(database, _statement, false, null);
        try {
          // Column indexes are resolved by name once, before the row loop.
          final int _cursorIndexOfId = androidx.room.f1.b.c(_cursor, "id");
          final int _cursorIndexOfName = androidx.room.f1.b.c(_cursor, "name");
          final int _cursorIndexOfUri = androidx.room.f1.b.c(_cursor, "uri");
          final int _cursorIndexOfPreview = androidx.room.f1.b.c(_cursor, "preview");
          final int _cursorIndexOfETag = androidx.room.f1.b.c(_cursor, "eTag");
          final int _cursorIndexOfTypeId = androidx.room.f1.b.c(_cursor, "typeId");
          final int _cursorIndexOfArType = androidx.room.f1.b.c(_cursor, "arType");
          // Presized to the row count so the list does not grow while rows are read.
          final List<ArEffect> _result = new ArrayList<ArEffect>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ArEffect _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpUri;
            if (_cursor.isNull(_cursorIndexOfUri)) {
              _tmpUri = null;
            } else {
              _tmpUri = _cursor.getString(_cursorIndexOfUri);
            }
            final String _tmpPreview;
            if (_cursor.isNull(_cursorIndexOfPreview)) {
              _tmpPreview = null;
            } else {
              _tmpPreview = _cursor.getString(_cursorIndexOfPreview);
            }
            final String _tmpETag;
            if (_cursor.isNull(_cursorIndexOfETag)) {
              _tmpETag = null;
            } else {
              _tmpETag = _cursor.getString(_cursorIndexOfETag);
            }
            final int _tmpTypeId;
            _tmpTypeId = _cursor.getInt(_cursorIndexOfTypeId);
            final String _tmpArType;
            if (_cursor.isNull(_cursorIndexOfArType)) {
              _tmpArType = null;
            } else {
              _tmpArType = _cursor.getString(_cursorIndexOfArType);
            }
            _item = new ArEffect();
            _item.setId(_tmpId);
            _item.setName(_tmpName);
            _item.setUri(_tmpUri);
            _item.setPreview(_tmpPreview);
            _item.setETag(_tmpETag);
            _item.setTypeId(_tmpTypeId);
            _item.setArType(_tmpArType);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Both run in finally, whether or not mapping a row throws.
          _cursor.close();
          _statement.b();
        }
      }
    }, continuation);
  }

  @Override
  public LiveData<List<ArEffect>> observeEffects() {
    final String _sql = "SELECT * FROM areffect";
    final x0 _statement = x0.b(_sql, 0);
    return database.h().a(new String[]{"areffect"}, false, new Callable<List<ArEffect>>() {
      @Override
      public List<ArEffect> call() throws Exception {
        final Cursor _cursor = androidx.room.f1.c.a(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.f1.b.c(_cursor, "id");
          final int _cursorIndexOfName = androidx.room.f1.b.c(_cursor, "name");
          final int _cursorIndexOfUri = androidx.room.f1.b.c(_cursor, "uri");
          final int _cursorIndexOfPreview = androidx.room.f1.b.c(_cursor, "preview");
          final int _cursorIndexOfETag = androidx.room.f1.b.c(_cursor, "eTag");
          final int _cursorIndexOfTypeId = androidx.room.f1.b.c(_cursor, "typeId");
          final int _cursorIndexOfArType = androidx.room.f1.b.c(_cursor, "arType");
          final List<ArEffect> _result = new ArrayList<ArEffect>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ArEffect _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpUri;
            if (_cursor.isNull(_cursorIndexOfUri)) {
              _tmpUri = null;
            } else {
              _tmpUri = _cursor.getString(_cursorIndexOfUri);
            }
            final String _tmpPreview;
            if (_cursor.isNull(_cursorIndexOfPreview)) {
              _tmpPreview = null;
            } else {
              _tmpPreview = _cursor.getString(_cursorIndexOfPreview);
            }
            final String _tmpETag;
            if (_cursor.isNull(_cursorIndexOfETag)) {
              _tmpETag = null;
            } else {
              _tmpETag = _cursor.getString(_cursorIndexOfETag);
            }
            final int _tmpTypeId;
            _tmpTypeId = _cursor.getInt(_cursorIndexOfTypeId);
            final String _tmpArType;
            if (_cursor.isNull(_cursorIndexOfArType)) {
              _tmpArType = null;
            } else {
              _tmpArType = _cursor.getString(_cursorIndexOfArType);
            }
            _item = new ArEffect();
            _item.setId(_tmpId);
            _item.setName(_tmpName);
            _item.setUri(_tmpUri);
            _item.setPreview(_tmpPreview);
            _item.setETag(_tmpETag);
            _item.setTypeId(_tmpTypeId);
            _item.setArType(_tmpArType);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Unlike the one-shot queries, finally closes only the cursor. _statement.b() runs from
          // finalize, so the same statement serves every call of this callable.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.b();
      }
    });
  }

  @Override
  public Object getEffectByName(final String name, kotlin.e0.d<? super ArEffect> continuation) throws
      Exception {
    final String _sql = "SELECT * FROM areffect WHERE name = ?";
    final x0 _statement = x0.b(_sql, 1);
    // A null name binds NULL, and name = NULL is never true in SQL, so the result is then always
    // null.
    if (name == null) {
      _statement.a(1);
    } else {
      _statement.a(1, name);
    }
    final CancellationSignal _cancellationSignal = androidx.room.f1.c.a();
    return c0.a(database, false, _cancellationSignal, new Callable<ArEffect>() {
      @Override
      public ArEffect call() throws Exception {
        final Cursor _cursor = androidx.room.f1.c.a(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.f1.b.c(_cursor, "id");
          final int _cursorIndexOfName = androidx.room.f1.b.c(_cursor, "name");
          final int _cursorIndexOfUri = androidx.room.f1.b.c(_cursor, "uri");
          final int _cursorIndexOfPreview = androidx.room.f1.b.c(_cursor, "preview");
          final int _cursorIndexOfETag = androidx.room.f1.b.c(_cursor, "eTag");
          final int _cursorIndexOfTypeId = androidx.room.f1.b.c(_cursor, "typeId");
          final int _cursorIndexOfArType = androidx.room.f1.b.c(_cursor, "arType");
          final ArEffect _result;
          // name is not unique in the schema. With duplicates, only the first row read is
          // returned, and without ORDER BY which row that is is not fixed.
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpUri;
            if (_cursor.isNull(_cursorIndexOfUri)) {
              _tmpUri = null;
            } else {
              _tmpUri = _cursor.getString(_cursorIndexOfUri);
            }
            final String _tmpPreview;
            if (_cursor.isNull(_cursorIndexOfPreview)) {
              _tmpPreview = null;
            } else {
              _tmpPreview = _cursor.getString(_cursorIndexOfPreview);
            }
            final String _tmpETag;
            if (_cursor.isNull(_cursorIndexOfETag)) {
              _tmpETag = null;
            } else {
              _tmpETag = _cursor.getString(_cursorIndexOfETag);
            }
            final int _tmpTypeId;
            _tmpTypeId = _cursor.getInt(_cursorIndexOfTypeId);
            final String _tmpArType;
            if (_cursor.isNull(_cursorIndexOfArType)) {
              _tmpArType = null;
            } else {
              _tmpArType = _cursor.getString(_cursorIndexOfArType);
            }
            _result = new ArEffect();
            _result.setId(_tmpId);
            _result.setName(_tmpName);
            _result.setUri(_tmpUri);
            _result.setPreview(_tmpPreview);
            _result.setETag(_tmpETag);
            _result.setTypeId(_tmpTypeId);
            _result.setArType(_tmpArType);
          } else {
            // No matching row means the call completes with null.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.b();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertEffects(final List<ArEffect> effects,
      kotlin.e0.d<? super Unit> continuation) {
    return c0.a(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.c();
        try {
          // The whole list goes through one callable. If insertAdapter.a throws part way, p is
          // skipped and e still runs.
          insertAdapter.a(effects);
          database.p();
          return Unit.INSTANCE;
        } finally {
          database.e();
        }
      }
    }, continuation);
  }

  @Override
  public Object clearEffects(kotlin.e0.d<? super Unit> continuation) {
    return c0.a(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is taken before c() and handed back in finally after e(), so it is
        // returned even if execution throws.
        final k_2 _stmt = deleteWithoutETagStatement.a();
        database.c();
        try {
          _stmt.s();
          database.p();
          return Unit.INSTANCE;
        } finally {
          database.e();
          deleteWithoutETagStatement.a(_stmt);
        }
      }
    }, continuation);
  }
}
