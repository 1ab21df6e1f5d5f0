/*
 * Persists State rows in the State table through the RoomDatabase passed to the constructor; each
 * row is a text key sn with an optional arm_time number. The constructor prepares three statement
 * adapters: insert, delete by sn and update by sn. Each write method wraps its adapter call in a
 * transaction, which commits only if setTransactionSuccessful runs before endTransaction. delete
 * suspends through CoroutinesRoom, while the other methods block the calling thread. loadByKey
 * reads at most one row back into a new State.
 */
package com.dalrevo.persist_state.data;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StateDao_Impl implements StateDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<State> __insertionAdapterOfState;

  private final EntityDeletionOrUpdateAdapter<State> __deletionAdapterOfState;

  private final EntityDeletionOrUpdateAdapter<State> __updateAdapterOfState;

  public StateDao_Impl(RoomDatabase __db) {
    this.db = __db;
    // Because sn is the primary key, INSERT OR ABORT makes a second insert with an existing sn
    // fail with a constraint error instead of replacing the row.
    this.__insertionAdapterOfState = new EntityInsertionAdapter<State>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `State` (`sn`,`arm_time`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, State value) {
        // Index 1 is the sn placeholder. At index 2, a null arm_time is bound as SQL NULL and is
        // never unboxed.
        if (value.getSn() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getSn());
        }
        if (value.getArmTime() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, value.getArmTime());
        }
      }
    };
    this.__deletionAdapterOfState = new EntityDeletionOrUpdateAdapter<State>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `State` WHERE `sn` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, State value) {
        if (value.getSn() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getSn());
        }
      }
    };
    // The row is matched by its current sn, which is bound again at index 3, so setting sn writes
    // the same value and only arm_time changes. If no row matches, the statement affects zero rows
    // and raises no error.
    this.__updateAdapterOfState = new EntityDeletionOrUpdateAdapter<State>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `State` SET `sn` = ?,`arm_time` = ? WHERE `sn` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, State value) {
        if (value.getSn() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getSn());
        }
        if (value.getArmTime() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, value.getArmTime());
        }
        if (value.getSn() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getSn());
        }
      }
    };
  }

  @Override
  public void insert(final State state) {
    // Throws if called from inside a suspending Room transaction, where this blocking call is not
    // allowed.
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      this.__insertionAdapterOfState.insert(state);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public Object delete(final State state, final Continuation<? super Unit> $completion) {
    // The true flag makes Room run the Callable in a transaction context, so the caller suspends
    // instead of blocking. The Callable still opens its own transaction around the delete.
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // The foreign key declared in AppDatabase_Impl cascades on delete, so removing a State
          // also removes its StateProperty rows.
          __deletionAdapterOfState.handle(state);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public void updateIfExists(final State state) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      __updateAdapterOfState.handle(state);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void insertOrUpdate(final State state) {
    // The interface's default insertOrUpdate runs inside this transaction, so every call it makes
    // on this DAO commits or rolls back as one unit.
    this.db.beginTransaction();
    try {
      StateDao.DefaultImpls.insertOrUpdate(StateDao_Impl.this, state);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public State loadByKey(final String key) {
    final String _sql = "SELECT * FROM State WHERE sn = ?";
    // The query object comes from a shared pool. It must be released, which the finally block does
    // after closing the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfSn = CursorUtil.getColumnIndexOrThrow(_cursor, "sn");
      final int _cursorIndexOfArmTime = CursorUtil.getColumnIndexOrThrow(_cursor, "arm_time");
      final State _result;
      // sn is the primary key, so at most one row matches. When nothing matches, the result is
      // null; for example, loadByKey("A1") on an empty table returns null.
      if (_cursor.moveToFirst()) {
        final String _tmpSn;
        if (_cursor.isNull(_cursorIndexOfSn)) {
          _tmpSn = null;
        } else {
          _tmpSn = _cursor.getString(_cursorIndexOfSn);
        }
        final Long _tmpArmTime;
        if (_cursor.isNull(_cursorIndexOfArmTime)) {
          _tmpArmTime = null;
        } else {
          _tmpArmTime = _cursor.getLong(_cursorIndexOfArmTime);
        }
        _result = new State(_tmpSn,_tmpArmTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No converters are needed because both columns map directly to String and Long.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
