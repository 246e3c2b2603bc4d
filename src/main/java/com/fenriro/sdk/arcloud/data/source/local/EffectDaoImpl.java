/*
 * Room data-access implementation for ArEffect rows, run against the database passed to the
 * constructor. The constructor builds the reusable statements: INSERT OR REPLACE, delete by id,
 * and delete where eTag is NULL. Each suspend-style method wraps its work in a Callable that
 * CoroutinesRoom.execute runs, and writes open an explicit transaction. Queries take a pooled
 * RoomSQLiteQuery, map each cursor row column by column into a new ArEffect through its setters,
 * and then release the query. observeEffects is the exception: its LiveData re-runs one query
 * whenever the invalidation tracker reports a change to areffect.
 */
package com.fenriro.sdk.arcloud.data.source.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.SharedSQLiteStatement;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.fenriro.sdk.arcloud.data.source.model.ArEffect;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EffectDaoImpl implements EffectDao {
  // EffectsDatabase_Impl passes itself in here; every statement and query in this class runs
  // against it.
  private final RoomDatabase database;

  // Conflicts on id replace the stored row instead of failing, so inserting an existing id
  // overwrites all of that row's columns.
  private final EntityInsertionAdapter<ArEffect> insertAdapter;

  private final EntityDeletionOrUpdateAdapter<ArEffect> deleteAdapter;

  // A SharedSQLiteStatement hands out one compiled statement through acquire/release, so
  // clearEffects must release it after each use.
  private final SharedSQLiteStatement deleteWithoutETagStatement;

  public EffectDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertAdapter = new EntityInsertionAdapter<ArEffect>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ArEffect` (`id`,`name`,`uri`,`preview`,`eTag`,`typeId`,`arType`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ArEffect value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getUri() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUri());
        }
        if (value.getPreview() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPreview());
        }
        if (value.getETag() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getETag());
        }
        stmt.bindLong(6, value.getTypeId());
        if (value.getArType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getArType());
        }
      }
    };
    this.deleteWithoutETagStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes only rows whose eTag is NULL; rows that carry an eTag are kept.
        final String _query = "DELETE FROM areffect WHERE eTag IS NULL";
        return _query;
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<ArEffect>(__db) {
      @Override
      public String createQuery() {
        // Matches on id alone, so the other fields of the passed ArEffect play no part in which
        // row is deleted.
        return "DELETE FROM `ArEffect` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ArEffect value) {
        stmt.bindLong(1, value.getId());
      }
    };
    new EntityDeletionOrUpdateAdapter<ArEffect>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `ArEffect` SET `id` = ?,`name` = ?,`uri` = ?,`preview` = ?,`eTag` = ?,`typeId` = ?,`arType` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ArEffect value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getUri() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUri());
        }
        if (value.getPreview() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPreview());
        }
        if (value.getETag() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getETag());
        }
        stmt.bindLong(6, value.getTypeId());
        if (value.getArType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getArType());
        }
        stmt.bindLong(8, value.getId());
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM areffect";
        return _query;
      }
    };
  }

  // Read by EffectsDatabase_Impl.getRequiredTypeConverters; this DAO declares no type converters,
  // so the list is empty.
  public static List<Class<?>> getRequiredTypeConverters() {
    return Collections.<Class<?>>emptyList();
  }

  // This is the Java form of a Kotlin suspend function: the returned Object is either the result
  // or a suspension marker, and completion arrives through continuation. Passing true runs the
  // Callable in Room's transaction context.
  @Override
  public Object insertEffect(final ArEffect effect,
      kotlin.coroutines.Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // endTransaction in finally commits only if setTransactionSuccessful was reached; if
        // insert throws, the write is rolled back and the exception reaches the calling coroutine.
        database.beginTransaction();
        try {
          insertAdapter.insert(effect);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteEffect(final ArEffect effect,
      kotlin.coroutines.Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // handle deletes the row whose id equals effect.getId(); when no row matches, nothing
          // changes and nothing is thrown.
          deleteAdapter.handle(effect);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAllEffects(kotlin.coroutines.Continuation<? super List<ArEffect>> continuation) throws
      Exception {
    final String _sql = "SELECT * FROM areffect";
    // Taken from Room's shared query pool with zero bind arguments; the finally block returns it
    // to the pool, so it must not be touched after call returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets cancelling the coroutine cancel the running query.
    final CancellationSignal _cancellationSignal = androidx.room.util.DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<ArEffect>>() {
      @Override
      public List<ArEffect> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          // Columns are looked up by name, so the order of columns in SELECT * does not matter,
          // and a missing column throws IllegalArgumentException.
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfUri = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
          final int _cursorIndexOfPreview = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "preview");
          final int _cursorIndexOfETag = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "eTag");
          final int _cursorIndexOfTypeId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
          final int _cursorIndexOfArType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "arType");
          final List<ArEffect> _result = new ArrayList<ArEffect>(_cursor.getCount());
          // With an empty table the loop never runs and an empty list is returned.
          while(_cursor.moveToNext()) {
            final ArEffect _item;
            final int _tmpId;
            // id and typeId are read with getInt without a NULL check; both columns are NOT NULL
            // in the schema.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            // Each text column is tested with isNull first, so a SQL NULL becomes a Java null
            // field.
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
          // The cursor and the pooled query are both released even when mapping a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public LiveData<List<ArEffect>> observeEffects() {
    final String _sql = "SELECT * FROM areffect";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Returns at once. While the LiveData is observed, the Callable runs away from the caller's
    // thread and runs again after each invalidation of the areffect table, producing a fresh list
    // every time.
    return database.getInvalidationTracker().createLiveData(new String[]{"areffect"}, false, new Callable<List<ArEffect>>() {
      @Override
      public List<ArEffect> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfUri = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
          final int _cursorIndexOfPreview = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "preview");
          final int _cursorIndexOfETag = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "eTag");
          final int _cursorIndexOfTypeId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
          final int _cursorIndexOfArType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "arType");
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
          // Unlike the one-shot queries, finally closes only the cursor. _statement.release() runs from
          // finalize, so the same statement serves every call of this callable.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getEffectByName(final String name, kotlin.coroutines.Continuation<? super ArEffect> continuation) throws
      Exception {
    final String _sql = "SELECT * FROM areffect WHERE name = ?";
    // One bind slot, filled from name before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null name is bound as NULL, and in SQL name = NULL is never true, so no row matches and
    // the result is null.
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    final CancellationSignal _cancellationSignal = androidx.room.util.DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<ArEffect>() {
      @Override
      public ArEffect call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfUri = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
          final int _cursorIndexOfPreview = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "preview");
          final int _cursorIndexOfETag = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "eTag");
          final int _cursorIndexOfTypeId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
          final int _cursorIndexOfArType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "arType");
          final ArEffect _result;
          // Only the first row is mapped. If several rows share the name, which one comes first is
          // up to SQLite, since the query has no ORDER BY; with no row the result is null.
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
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertEffects(final List<ArEffect> effects,
      kotlin.coroutines.Continuation<? super Unit> continuation) {
    // The whole list goes in one transaction, so if any row fails, none are kept. With duplicate
    // ids in the list, the later element replaces the earlier one, and an empty list commits
    // without writing anything.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          insertAdapter.insert(effects);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object clearEffects(kotlin.coroutines.Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired before beginTransaction and released in finally after endTransaction, which
        // returns the compiled statement to deleteWithoutETagStatement for the next call.
        final SupportSQLiteStatement _stmt = deleteWithoutETagStatement.acquire();
        database.beginTransaction();
        try {
          // Deletes every row with a NULL eTag and discards the affected-row count.
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          deleteWithoutETagStatement.release(_stmt);
        }
      }
    }, continuation);
  }
}
