/*
 * Builds and opens the SQLite database behind AppDatabase, with its State and StateProperty
 * tables, and hands out one lazily created DAO of each kind. createOpenHelper gives RoomOpenHelper
 * a version-1 delegate that creates, drops, opens and validates the schema. onOpen turns on
 * foreign key enforcement each time the database is opened, so the cascade from State to
 * StateProperty applies. createInvalidationTracker registers both tables so that observers learn
 * of writes. clearAllTables wipes both tables in one transaction. No type converters,
 * auto-migrations or views are declared.
 */
package com.dalrevo.persist_state.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.dalrevo.persist_state.data.StateDao;
import com.dalrevo.persist_state.data.StateDao_Impl;
import com.dalrevo.persist_state.data.StatePropertyDao;
import com.dalrevo.persist_state.data.StatePropertyDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // volatile ensures a DAO published by one thread inside the synchronized block is seen fully
  // built by threads that read the field without locking.
  private volatile StateDao _stateDao;

  private volatile StatePropertyDao _statePropertyDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate(1) declares schema version 1. The first hash string equals the one written into
    // room_master_table, and RoomOpenHelper compares the two on open to detect a database built
    // for a different schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `State` (`sn` TEXT NOT NULL, `arm_time` INTEGER, PRIMARY KEY(`sn`))");
        // state_sn must name an existing State.sn. Once foreign keys are enabled in onOpen,
        // changing a State's sn updates its properties, and deleting the State deletes them.
        db.execSQL("CREATE TABLE IF NOT EXISTS `StateProperty` (`key` TEXT NOT NULL, `state_sn` TEXT NOT NULL, `data` BLOB, PRIMARY KEY(`key`), FOREIGN KEY(`state_sn`) REFERENCES `State`(`sn`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps a single row that holds the identity hash.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '66a151ab78967b32a9a3c7e0c532e3d1')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // After both tables are dropped, every registered callback is notified through
        // onDestructiveMigration.
        db.execSQL("DROP TABLE IF EXISTS `State`");
        db.execSQL("DROP TABLE IF EXISTS `StateProperty`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Full-text-search sync triggers are dropped before migrations run; neither table here is
        // a full-text table.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // The expected shape mirrors createAllTables. The integer after the not-null flag is the
        // primary key position: 1 for sn and 0 for non-key columns. For example, if arm_time were
        // found as TEXT, equals would fail and the result would report both shapes.
        final HashMap<String, TableInfo.Column> _columnsState = new HashMap<String, TableInfo.Column>(2);
        _columnsState.put("sn", new TableInfo.Column("sn", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsState.put("arm_time", new TableInfo.Column("arm_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoState = new TableInfo("State", _columnsState, _foreignKeysState, _indicesState);
        final TableInfo _existingState = TableInfo.read(db, "State");
        // A mismatch returns a failed result with expected and found descriptions, and
        // RoomOpenHelper stops the open instead of using a table of the wrong shape.
        if (!_infoState.equals(_existingState)) {
          return new RoomOpenHelper.ValidationResult(false, "State(com.dalrevo.persist_state.data.State).\n"
                  + " Expected:\n" + _infoState + "\n"
                  + " Found:\n" + _existingState);
        }
        final HashMap<String, TableInfo.Column> _columnsStateProperty = new HashMap<String, TableInfo.Column>(3);
        _columnsStateProperty.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStateProperty.put("state_sn", new TableInfo.Column("state_sn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStateProperty.put("data", new TableInfo.Column("data", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStateProperty = new HashSet<TableInfo.ForeignKey>(1);
        // This entry must match the CASCADE actions in the CREATE statement; otherwise validation
        // of an existing StateProperty table fails.
        _foreignKeysStateProperty.add(new TableInfo.ForeignKey("State", "CASCADE", "CASCADE", Arrays.asList("state_sn"), Arrays.asList("sn")));
        final HashSet<TableInfo.Index> _indicesStateProperty = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStateProperty = new TableInfo("StateProperty", _columnsStateProperty, _foreignKeysStateProperty, _indicesStateProperty);
        final TableInfo _existingStateProperty = TableInfo.read(db, "StateProperty");
        if (!_infoStateProperty.equals(_existingStateProperty)) {
          return new RoomOpenHelper.ValidationResult(false, "StateProperty(com.dalrevo.persist_state.data.StateProperty).\n"
                  + " Expected:\n" + _infoStateProperty + "\n"
                  + " Found:\n" + _existingStateProperty);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "66a151ab78967b32a9a3c7e0c532e3d1", "0a9925834e03338333026d81142adaa9");
    // The file name comes from config.name, and lifecycle events are routed through the
    // RoomOpenHelper callback. The factory in config decides which concrete helper is built.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty and only the two base
    // tables are observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "State","StateProperty");
  }

  @Override
  public void clearAllTables() {
    // This assertion refuses to clear the tables on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Foreign key violations are checked only at commit, so the order of the two DELETE
      // statements cannot raise an error mid-transaction. By commit time, both tables are empty.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `State`");
      _db.execSQL("DELETE FROM `StateProperty`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the log back into the main file.
      // VACUUM then compacts the file, but it runs only outside a transaction because SQLite
      // rejects VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Both DAOs report empty lists, meaning neither needs a type converter.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(StateDao.class, StateDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(StatePropertyDao.class, StatePropertyDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // The list is empty because this schema declares no automatic migrations.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public StateDao stateDao() {
    // This is double-checked locking. The unlocked read serves the common case, and the second
    // check inside the lock ensures only one StateDao_Impl is built when two threads race past the
    // first check.
    if (_stateDao != null) {
      return _stateDao;
    } else {
      synchronized(this) {
        if(_stateDao == null) {
          _stateDao = new StateDao_Impl(this);
        }
        return _stateDao;
      }
    }
  }

  @Override
  public StatePropertyDao statePropertyDao() {
    // Uses the same scheme as stateDao, locking on this database instance.
    if (_statePropertyDao != null) {
      return _statePropertyDao;
    } else {
      synchronized(this) {
        if(_statePropertyDao == null) {
          _statePropertyDao = new StatePropertyDao_Impl(this);
        }
        return _statePropertyDao;
      }
    }
  }
}
