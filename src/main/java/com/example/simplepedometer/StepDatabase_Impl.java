/*
 * Room database backed by four tables: counter_state, daily_steps, active_walk and saved_walks.
 * createOpenDelegate supplies the hooks Room calls while opening a connection. They create every
 * table on a new database, drop them when it is rebuilt, check after opening or migrating that
 * each table's columns match what the entities expect, and start invalidation tracking on open.
 * Version 2 is declared here, and getAutoMigrations supplies the single step from version 1.
 * steps() builds one StepDao_Impl on first use and hands that same instance to every later caller.
 */
package com.example.simplepedometer;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StepDatabase_Impl extends StepDatabase {
  // Holds the DAO that steps() creates lazily. It is volatile so a thread that reads it outside
  // the lock in steps() sees a fully built object.
  private volatile StepDao _stepDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // The version 2 here is the target that the 1-to-2 auto-migration reaches. The first hash
    // string is the same value createAllTables writes into room_master_table, so Room can tell
    // whether a stored schema matches this code.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(2, "93e60f61a96f390145694b8e07c917eb", "e0ec4054ef7ba1dddf46cac2a2b35ff9") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // counter_state is keyed by id. raw is the only column in it that may be NULL.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `counter_state` (`id` INTEGER NOT NULL, `day` INTEGER NOT NULL, `steps` INTEGER NOT NULL, `raw` INTEGER, `boot` INTEGER NOT NULL, `eventNanos` INTEGER NOT NULL, `ignoreBeforeNanos` INTEGER NOT NULL, `counting` INTEGER NOT NULL, `keepHistory` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `daily_steps` (`day` INTEGER NOT NULL, `steps` INTEGER NOT NULL, PRIMARY KEY(`day`))");
        // active_walk and saved_walks are created with exactly the statements the 1-to-2 migration
        // runs, so both paths produce the same shape. Only raw and runningSinceNanos in
        // active_walk accept NULL.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `active_walk` (`singleton` INTEGER NOT NULL, `id` TEXT NOT NULL, `startedAtMillis` INTEGER NOT NULL, `startedDay` INTEGER NOT NULL, `firstDay` INTEGER NOT NULL, `lastDay` INTEGER NOT NULL, `steps` INTEGER NOT NULL, `elapsedMillis` INTEGER NOT NULL, `runningSinceNanos` INTEGER, `boot` INTEGER NOT NULL, `raw` INTEGER, `eventNanos` INTEGER NOT NULL, `ignoreBeforeNanos` INTEGER NOT NULL, PRIMARY KEY(`singleton`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `saved_walks` (`id` TEXT NOT NULL, `startedAtMillis` INTEGER NOT NULL, `finishedAtMillis` INTEGER NOT NULL, `firstDay` INTEGER NOT NULL, `lastDay` INTEGER NOT NULL, `steps` INTEGER NOT NULL, `durationMillis` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table stores the schema identity hash. The fixed id 42 together with INSERT
        // OR REPLACE keeps exactly one row, which is overwritten rather than duplicated.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '93e60f61a96f390145694b8e07c917eb')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Only the four entity tables are dropped here. room_master_table is left in place.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `counter_state`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `daily_steps`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `active_walk`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `saved_walks`");
      }

      // Nothing is inserted after creation, so all four tables start empty.
      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Runs on every open so that changes to the four tables can be reported to anything
        // observing them.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // Runs before any migration, including the 1-to-2 auto-migration.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      // No extra work is done after migrations; the schema check still follows.
      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // Checks the tables in a fixed order. For each one, it builds the expected TableInfo from
        // a column map, reads the real one with TableInfo.read, and compares them. The first
        // mismatch returns a failure naming the table and entity class, with both descriptions,
        // and later tables are not checked. For example, if counter_state lacked keepHistory, the
        // result would fail at counter_state without examining daily_steps.
        final Map<String, TableInfo.Column> _columnsCounterState = new HashMap<String, TableInfo.Column>(9);
        // Each Column carries name, SQL type, a not-null flag and a primary-key position. Position
        // 1 marks id as the sole key column, while 0 marks a column outside the key.
        _columnsCounterState.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCounterState.put("day", new TableInfo.Column("day", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCounterState.put("steps", new TableInfo.Column("steps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull is false to match the nullable raw column in the CREATE statement. Making it
        // true would fail validation against that table.
        _columnsCounterState.put("raw", new TableInfo.Column("raw", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCounterState.put("boot", new TableInfo.Column("boot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCounterState.put("eventNanos", new TableInfo.Column("eventNanos", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCounterState.put("ignoreBeforeNanos", new TableInfo.Column("ignoreBeforeNanos", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCounterState.put("counting", new TableInfo.Column("counting", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCounterState.put("keepHistory", new TableInfo.Column("keepHistory", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected on this table.
        final Set<TableInfo.ForeignKey> _foreignKeysCounterState = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesCounterState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCounterState = new TableInfo("counter_state", _columnsCounterState, _foreignKeysCounterState, _indicesCounterState);
        final TableInfo _existingCounterState = TableInfo.read(connection, "counter_state");
        if (!_infoCounterState.equals(_existingCounterState)) {
          return new RoomOpenDelegate.ValidationResult(false, "counter_state(com.example.simplepedometer.StoredCounter).\n"
                  + " Expected:\n" + _infoCounterState + "\n"
                  + " Found:\n" + _existingCounterState);
        }
        // daily_steps is keyed by day alone, so each day value has at most one row.
        final Map<String, TableInfo.Column> _columnsDailySteps = new HashMap<String, TableInfo.Column>(2);
        _columnsDailySteps.put("day", new TableInfo.Column("day", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailySteps.put("steps", new TableInfo.Column("steps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysDailySteps = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesDailySteps = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDailySteps = new TableInfo("daily_steps", _columnsDailySteps, _foreignKeysDailySteps, _indicesDailySteps);
        final TableInfo _existingDailySteps = TableInfo.read(connection, "daily_steps");
        if (!_infoDailySteps.equals(_existingDailySteps)) {
          return new RoomOpenDelegate.ValidationResult(false, "daily_steps(com.example.simplepedometer.DailySteps).\n"
                  + " Expected:\n" + _infoDailySteps + "\n"
                  + " Found:\n" + _existingDailySteps);
        }
        // The capacity of 13 matches the 13 columns. singleton is the key, and runningSinceNanos
        // and raw are the nullable ones.
        final Map<String, TableInfo.Column> _columnsActiveWalk = new HashMap<String, TableInfo.Column>(13);
        _columnsActiveWalk.put("singleton", new TableInfo.Column("singleton", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveWalk.put("id", new TableInfo.Column("id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveWalk.put("startedAtMillis", new TableInfo.Column("startedAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveWalk.put("startedDay", new TableInfo.Column("startedDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveWalk.put("firstDay", new TableInfo.Column("firstDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveWalk.put("lastDay", new TableInfo.Column("lastDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveWalk.put("steps", new TableInfo.Column("steps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveWalk.put("elapsedMillis", new TableInfo.Column("elapsedMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveWalk.put("runningSinceNanos", new TableInfo.Column("runningSinceNanos", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveWalk.put("boot", new TableInfo.Column("boot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveWalk.put("raw", new TableInfo.Column("raw", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveWalk.put("eventNanos", new TableInfo.Column("eventNanos", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveWalk.put("ignoreBeforeNanos", new TableInfo.Column("ignoreBeforeNanos", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysActiveWalk = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesActiveWalk = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoActiveWalk = new TableInfo("active_walk", _columnsActiveWalk, _foreignKeysActiveWalk, _indicesActiveWalk);
        final TableInfo _existingActiveWalk = TableInfo.read(connection, "active_walk");
        if (!_infoActiveWalk.equals(_existingActiveWalk)) {
          return new RoomOpenDelegate.ValidationResult(false, "active_walk(com.example.simplepedometer.ActiveWalk).\n"
                  + " Expected:\n" + _infoActiveWalk + "\n"
                  + " Found:\n" + _existingActiveWalk);
        }
        // saved_walks is keyed by a TEXT id, unlike the INTEGER keys of the other tables.
        final Map<String, TableInfo.Column> _columnsSavedWalks = new HashMap<String, TableInfo.Column>(7);
        _columnsSavedWalks.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSavedWalks.put("startedAtMillis", new TableInfo.Column("startedAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSavedWalks.put("finishedAtMillis", new TableInfo.Column("finishedAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSavedWalks.put("firstDay", new TableInfo.Column("firstDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSavedWalks.put("lastDay", new TableInfo.Column("lastDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSavedWalks.put("steps", new TableInfo.Column("steps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSavedWalks.put("durationMillis", new TableInfo.Column("durationMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysSavedWalks = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesSavedWalks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSavedWalks = new TableInfo("saved_walks", _columnsSavedWalks, _foreignKeysSavedWalks, _indicesSavedWalks);
        final TableInfo _existingSavedWalks = TableInfo.read(connection, "saved_walks");
        if (!_infoSavedWalks.equals(_existingSavedWalks)) {
          return new RoomOpenDelegate.ValidationResult(false, "saved_walks(com.example.simplepedometer.SavedWalk).\n"
                  + " Expected:\n" + _infoSavedWalks + "\n"
                  + " Found:\n" + _existingSavedWalks);
        }
        // Reached only when all four tables matched their expected descriptions.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no table has FTS shadow tables and no views are declared. The
    // tracker watches just the four named tables.
    final Map<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, shadowTablesMap, _viewTables, "counter_state", "daily_steps", "active_walk", "saved_walks");
  }

  @Override
  public void clearAllTables() {
    // Clears the rows of all four entity tables. The false flag agrees with the empty foreign-key
    // sets in the schema check.
    super.performClear(false, "counter_state", "daily_steps", "active_walk", "saved_walks");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps the DAO class to whatever converter classes StepDao_Impl reports it needs.
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(StepDao.class, StepDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Returns an empty set, because the only auto-migration takes no spec object.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // The autoMigrationSpecs map is not read, since StepDatabase_AutoMigration_1_2_Impl is built
    // with no arguments.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    _autoMigrations.add(new StepDatabase_AutoMigration_1_2_Impl());
    return _autoMigrations;
  }

  @Override
  public StepDao steps() {
    // Double-checked locking: the lock-free read serves calls after the first. The second null
    // check inside the lock stops two racing threads from each building a DAO, so all callers
    // share one instance.
    if (_stepDao != null) {
      return _stepDao;
    } else {
      synchronized(this) {
        if(_stepDao == null) {
          _stepDao = new StepDao_Impl(this);
        }
        return _stepDao;
      }
    }
  }
}
