/*
 * Stores StateProperty rows in the StateProperty table; each row holds a text key, the sn of its
 * owning State and an optional byte blob. Insert, delete and update each use a statement adapter
 * prepared in the constructor and run inside a transaction that commits only if
 * setTransactionSuccessful is reached. All DAO methods here block the calling thread. Rows are
 * tied to State through state_sn: with foreign keys enabled by AppDatabase_Impl, an insert naming
 * an unknown state_sn fails, and deleting a State removes its rows.
 */
package com.dalrevo.persist_state.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StatePropertyDao_Impl implements StatePropertyDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<StateProperty> __insertionAdapterOfStateProperty;

  private final EntityDeletionOrUpdateAdapter<StateProperty> __deletionAdapterOfStateProperty;

  private final EntityDeletionOrUpdateAdapter<StateProperty> __updateAdapterOfStateProperty;

  public StatePropertyDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfStateProperty = new EntityInsertionAdapter<StateProperty>(__db) {
      @Override
      public String createQuery() {
        // Binding order follows the column list: key, state_sn, data. INSERT OR ABORT turns a
        // duplicate key into a constraint error rather than an overwrite.
        return "INSERT OR ABORT INTO `StateProperty` (`key`,`state_sn`,`data`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, StateProperty value) {
        if (value.getKey() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getKey());
        }
        if (value.getStateSn() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getStateSn());
        }
        if (value.getData() == null) {
          statement.bindNull(3);
        } else {
          // The array is bound as a blob; a null array becomes SQL NULL, which the data column
          // allows.
          statement.bindBlob(3, value.getData());
        }
      }
    };
    this.__deletionAdapterOfStateProperty = new EntityDeletionOrUpdateAdapter<StateProperty>(__db) {
      @Override
      public String createQuery() {
        // Only the key identifies the row to delete; state_sn and data play no part.
        return "DELETE FROM `StateProperty` WHERE `key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, StateProperty value) {
        if (value.getKey() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getKey());
        }
      }
    };
    this.__updateAdapterOfStateProperty = new EntityDeletionOrUpdateAdapter<StateProperty>(__db) {
      @Override
      public String createQuery() {
        // There are four placeholders. The first three set every column, and the fourth matches
        // the current key, so a StateProperty whose key is absent changes nothing. Changing
        // stateSn moves the property to another State, and the new value must name an existing
        // State.
        return "UPDATE OR ABORT `StateProperty` SET `key` = ?,`state_sn` = ?,`data` = ? WHERE `key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, StateProperty value) {
        if (value.getKey() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getKey());
        }
        if (value.getStateSn() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getStateSn());
        }
        if (value.getData() == null) {
          statement.bindNull(3);
        } else {
          statement.bindBlob(3, value.getData());
        }
        // This repeats the key from index 1, so the row is found by the key it already has.
        if (value.getKey() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getKey());
        }
      }
    };
  }

  @Override
  public void insert(final StateProperty stateProperty) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      this.__insertionAdapterOfStateProperty.insert(stateProperty);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void delete(final StateProperty stateProperty) {
    // Throws when called inside a suspending Room transaction, where this blocking call is not
    // permitted.
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      this.__deletionAdapterOfStateProperty.handle(stateProperty);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void update(final StateProperty stateProperty) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // The changed-row count returned by handle is discarded, so updating a missing key fails
      // silently.
      this.__updateAdapterOfStateProperty.handle(stateProperty);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void insertOrUpdate(final StateProperty stateProperty) {
    // The interface's default insertOrUpdate runs inside this transaction, so whatever it does on
    // this DAO commits or rolls back as one unit.
    this.db.beginTransaction();
    try {
      StatePropertyDao.DefaultImpls.insertOrUpdate(StatePropertyDao_Impl.this, stateProperty);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public StateProperty loadByKey(final String key) {
    final String _sql = "SELECT * FROM StateProperty WHERE `key` = ?";
    // The query comes from a pool. The finally block returns it after closing the cursor.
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
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfStateSn = CursorUtil.getColumnIndexOrThrow(_cursor, "state_sn");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final StateProperty _result;
      // key is the primary key, so only the first row can match. When there is no match, the
      // method returns null.
      if (_cursor.moveToFirst()) {
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        final String _tmpStateSn;
        if (_cursor.isNull(_cursorIndexOfStateSn)) {
          _tmpStateSn = null;
        } else {
          _tmpStateSn = _cursor.getString(_cursorIndexOfStateSn);
        }
        final byte[] _tmpData;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmpData = null;
        } else {
          _tmpData = _cursor.getBlob(_cursorIndexOfData);
        }
        // Each column is null-checked separately, so a NULL blob yields a null data field rather
        // than an empty array.
        _result = new StateProperty(_tmpKey,_tmpStateSn,_tmpData);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // An empty list is returned because String and byte[] columns need no converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
