/*
 * Stores and reads step and walk data in four SQLite tables through Room: a counter row, per-day
 * step totals, one in-progress walk and finished walks. Each table has an insert adapter built
 * once in the constructor. The adapter holds an INSERT OR REPLACE statement and the code that
 * binds an entity's fields to its placeholders, and each put method runs one adapter inside a
 * write transaction. Reads come in four pairs over the same SQL: an observe method returns a Flow
 * that Room re-runs whenever its named table changes, and a suspending method runs the query once
 * on a read-only connection. Every method, including the deletes, runs against the one
 * RoomDatabase given to the constructor.
 */
package com.example.simplepedometer;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements the StepDao queries. Instances hold no state besides the database and the four insert
 * adapters, which are reused on every call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StepDao_Impl implements StepDao {
  // Source of the connections that performSuspending and createFlow hand to each query lambda.
  private final RoomDatabase __db;

  // Builds and binds the counter_state upsert, and is reused by every putCounter call.
  private final EntityInsertAdapter<StoredCounter> __insertAdapterOfStoredCounter;

  // Upsert adapter for daily_steps, used only by putDay.
  private final EntityInsertAdapter<DailySteps> __insertAdapterOfDailySteps;

  // Upsert adapter for active_walk, used only by putActive.
  private final EntityInsertAdapter<ActiveWalk> __insertAdapterOfActiveWalk;

  // Upsert adapter for saved_walks, used only by putWalk.
  private final EntityInsertAdapter<SavedWalk> __insertAdapterOfSavedWalk;

  // Only creates the adapter objects. No statement is prepared or executed until one of the
  // methods below runs.
  public StepDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfStoredCounter = new EntityInsertAdapter<StoredCounter>() {
      @Override
      protected String createQuery() {
        // OR REPLACE turns the insert into an upsert: a row that clashes on a key or unique
        // constraint is deleted and this one is written, so repeated puts do not fail. The column
        // order here must match the bind indices below, 1 for id through 9 for keepHistory.
        return "INSERT OR REPLACE INTO `counter_state` (`id`,`day`,`steps`,`raw`,`boot`,`eventNanos`,`ignoreBeforeNanos`,`counting`,`keepHistory`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final StoredCounter entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getDay());
        statement.bindLong(3, entity.getSteps());
        // raw is a nullable Long. Checking for null first keeps bindLong from unboxing null, which
        // would throw, and stores SQL NULL instead.
        if (entity.getRaw() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getRaw());
        }
        statement.bindLong(5, entity.getBoot());
        statement.bindLong(6, entity.getEventNanos());
        statement.bindLong(7, entity.getIgnoreBeforeNanos());
        // SQLite has no boolean type, so counting and keepHistory are stored as 1 or 0. The
        // readers turn any nonzero value back into true.
        final int _tmp = entity.getCounting() ? 1 : 0;
        statement.bindLong(8, _tmp);
        final int _tmp_1 = entity.getKeepHistory() ? 1 : 0;
        statement.bindLong(9, _tmp_1);
      }
    };
    // daily_steps holds just two integer columns, bound in the same order as the placeholders.
    this.__insertAdapterOfDailySteps = new EntityInsertAdapter<DailySteps>() {
      @Override
      protected String createQuery() {
        // If a second write clashes on a key, it replaces the stored row rather than raising a
        // constraint error.
        return "INSERT OR REPLACE INTO `daily_steps` (`day`,`steps`) VALUES (?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final DailySteps entity) {
        statement.bindLong(1, entity.getDay());
        statement.bindLong(2, entity.getSteps());
      }
    };
    // Writes one ActiveWalk as a single flat row. Its nested WalkState supplies every column
    // except singleton.
    this.__insertAdapterOfActiveWalk = new EntityInsertAdapter<ActiveWalk>() {
      @Override
      protected String createQuery() {
        // Thirteen placeholders. Column 1 is ActiveWalk's own singleton value, and columns 2 to 13
        // are the WalkState fields flattened into the same row, in the order the binds below
        // follow.
        return "INSERT OR REPLACE INTO `active_walk` (`singleton`,`id`,`startedAtMillis`,`startedDay`,`firstDay`,`lastDay`,`steps`,`elapsedMillis`,`runningSinceNanos`,`boot`,`raw`,`eventNanos`,`ignoreBeforeNanos`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final ActiveWalk entity) {
        statement.bindLong(1, entity.getSingleton());
        // The nested WalkState is fetched once, and every later bind reads from this local.
        final WalkState _walk = entity.getWalk();
        // The text id may be null. It is bound as SQL NULL instead of being passed to bindText.
        if (_walk.getId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, _walk.getId());
        }
        statement.bindLong(3, _walk.getStartedAtMillis());
        statement.bindLong(4, _walk.getStartedDay());
        statement.bindLong(5, _walk.getFirstDay());
        statement.bindLong(6, _walk.getLastDay());
        statement.bindLong(7, _walk.getSteps());
        statement.bindLong(8, _walk.getElapsedMillis());
        // runningSinceNanos and raw are the nullable Longs in WalkState, so each gets a
        // null-or-value split. The other numeric fields are primitives and are bound directly.
        if (_walk.getRunningSinceNanos() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, _walk.getRunningSinceNanos());
        }
        statement.bindLong(10, _walk.getBoot());
        if (_walk.getRaw() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, _walk.getRaw());
        }
        statement.bindLong(12, _walk.getEventNanos());
        statement.bindLong(13, _walk.getIgnoreBeforeNanos());
      }
    };
    // Finished walks carry a text id plus six integer fields.
    this.__insertAdapterOfSavedWalk = new EntityInsertAdapter<SavedWalk>() {
      @Override
      protected String createQuery() {
        // Seven placeholders, matching bind indices 1 to 7 in the method below.
        return "INSERT OR REPLACE INTO `saved_walks` (`id`,`startedAtMillis`,`finishedAtMillis`,`firstDay`,`lastDay`,`steps`,`durationMillis`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final SavedWalk entity) {
        // A null id is stored as SQL NULL, which deleteWalk cannot later match with id = ?.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        statement.bindLong(2, entity.getStartedAtMillis());
        statement.bindLong(3, entity.getFinishedAtMillis());
        statement.bindLong(4, entity.getFirstDay());
        statement.bindLong(5, entity.getLastDay());
        statement.bindLong(6, entity.getSteps());
        statement.bindLong(7, entity.getDurationMillis());
      }
    };
  }

  // Seen from Java, each suspend method returns Object: either its result, Unit here, or Kotlin's
  // suspended marker, with the real result delivered through $completion.
  @Override
  public Object putCounter(final StoredCounter value, final Continuation<? super Unit> $completion) {
    // The flags ask for a writable connection (isReadOnly false) inside a transaction
    // (inTransaction true), so the insert commits or rolls back as a unit. Observers of
    // counter_state re-run after it commits.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfStoredCounter.insert(_connection, value);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object putDay(final DailySteps value, final Continuation<? super Unit> $completion) {
    // Same write path as putCounter, using the daily_steps adapter. A collector of observeHistory
    // sees the new or replaced total afterwards.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfDailySteps.insert(_connection, value);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object putActive(final ActiveWalk value, final Continuation<? super Unit> $completion) {
    // Writes the in-progress walk. A row that clashes on a key is overwritten, so the walk can be
    // saved repeatedly as it progresses without first deleting it.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfActiveWalk.insert(_connection, value);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object putWalk(final SavedWalk value, final Continuation<? super Unit> $completion) {
    // Upserts one finished walk in a write transaction, which makes observeWalks re-emit its list.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfSavedWalk.insert(_connection, value);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Flow<StoredCounter> observeCounter() {
    // Only the row with id 1 is read. step() is called at most once, so only the first matching
    // row is mapped.
    final String _sql = "SELECT * FROM counter_state WHERE id = 1";
    // Room runs this lambda once on collection, and again each time counter_state is changed
    // through this database, emitting a fresh StoredCounter. The false flag means the read is not
    // wrapped in a transaction.
    return FlowUtil.createFlow(__db, false, new String[] {"counter_state"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Columns are located by name, so the order of SELECT * does not matter. A column missing
        // from the table throws here instead of reading the wrong field.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "day");
        final int _columnIndexOfSteps = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "steps");
        final int _columnIndexOfRaw = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "raw");
        final int _columnIndexOfBoot = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boot");
        final int _columnIndexOfEventNanos = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "eventNanos");
        final int _columnIndexOfIgnoreBeforeNanos = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ignoreBeforeNanos");
        final int _columnIndexOfCounting = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "counting");
        final int _columnIndexOfKeepHistory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "keepHistory");
        final StoredCounter _result;
        // step() returns false when no row exists. The Flow then emits null, so collectors must
        // handle a missing counter until putCounter first writes one.
        if (_stmt.step()) {
          final int _tmpId;
          // id and boot are read as 64-bit integers and narrowed to int. A stored value outside
          // the int range would wrap, for example 2147483648 comes back as -2147483648.
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final long _tmpDay;
          _tmpDay = _stmt.getLong(_columnIndexOfDay);
          final long _tmpSteps;
          _tmpSteps = _stmt.getLong(_columnIndexOfSteps);
          final Long _tmpRaw;
          // SQLite's getLong gives 0 for NULL, so checking isNull first keeps a missing raw value
          // distinct from a real 0.
          if (_stmt.isNull(_columnIndexOfRaw)) {
            _tmpRaw = null;
          } else {
            _tmpRaw = _stmt.getLong(_columnIndexOfRaw);
          }
          final int _tmpBoot;
          _tmpBoot = (int) (_stmt.getLong(_columnIndexOfBoot));
          final long _tmpEventNanos;
          _tmpEventNanos = _stmt.getLong(_columnIndexOfEventNanos);
          final long _tmpIgnoreBeforeNanos;
          _tmpIgnoreBeforeNanos = _stmt.getLong(_columnIndexOfIgnoreBeforeNanos);
          final boolean _tmpCounting;
          final int _tmp;
          // The integer is narrowed to int before the nonzero test, so stored 1 and 2 both read as
          // true and 0 reads as false.
          _tmp = (int) (_stmt.getLong(_columnIndexOfCounting));
          _tmpCounting = _tmp != 0;
          final boolean _tmpKeepHistory;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfKeepHistory));
          _tmpKeepHistory = _tmp_1 != 0;
          // Argument order must follow the StoredCounter constructor, which differs from nothing
          // here only because the column order was chosen to match it.
          _result = new StoredCounter(_tmpId,_tmpDay,_tmpSteps,_tmpRaw,_tmpBoot,_tmpEventNanos,_tmpIgnoreBeforeNanos,_tmpCounting,_tmpKeepHistory);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or read
        // throws.
        _stmt.close();
      }
    });
  }

  @Override
  public Object counter(final Continuation<? super StoredCounter> $completion) {
    // Same query and mapping as observeCounter, but run once. The flags request a read-only
    // connection without a transaction, and the suspend resumes with the row or null.
    final String _sql = "SELECT * FROM counter_state WHERE id = 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "day");
        final int _columnIndexOfSteps = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "steps");
        final int _columnIndexOfRaw = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "raw");
        final int _columnIndexOfBoot = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boot");
        final int _columnIndexOfEventNanos = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "eventNanos");
        final int _columnIndexOfIgnoreBeforeNanos = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ignoreBeforeNanos");
        final int _columnIndexOfCounting = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "counting");
        final int _columnIndexOfKeepHistory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "keepHistory");
        final StoredCounter _result;
        // With no id 1 row the result is null, exactly as in the Flow version.
        if (_stmt.step()) {
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final long _tmpDay;
          _tmpDay = _stmt.getLong(_columnIndexOfDay);
          final long _tmpSteps;
          _tmpSteps = _stmt.getLong(_columnIndexOfSteps);
          final Long _tmpRaw;
          if (_stmt.isNull(_columnIndexOfRaw)) {
            _tmpRaw = null;
          } else {
            _tmpRaw = _stmt.getLong(_columnIndexOfRaw);
          }
          final int _tmpBoot;
          _tmpBoot = (int) (_stmt.getLong(_columnIndexOfBoot));
          final long _tmpEventNanos;
          _tmpEventNanos = _stmt.getLong(_columnIndexOfEventNanos);
          final long _tmpIgnoreBeforeNanos;
          _tmpIgnoreBeforeNanos = _stmt.getLong(_columnIndexOfIgnoreBeforeNanos);
          final boolean _tmpCounting;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfCounting));
          _tmpCounting = _tmp != 0;
          final boolean _tmpKeepHistory;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfKeepHistory));
          _tmpKeepHistory = _tmp_1 != 0;
          _result = new StoredCounter(_tmpId,_tmpDay,_tmpSteps,_tmpRaw,_tmpBoot,_tmpEventNanos,_tmpIgnoreBeforeNanos,_tmpCounting,_tmpKeepHistory);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Flow<List<DailySteps>> observeHistory() {
    // Rows come back with the largest day value first. Rows with the same day, if any, have no
    // fixed order.
    final String _sql = "SELECT * FROM daily_steps ORDER BY day DESC";
    // Re-emits the whole list whenever daily_steps changes, including after putDay, deleteHistory
    // or deleteDays.
    return FlowUtil.createFlow(__db, false, new String[] {"daily_steps"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "day");
        final int _columnIndexOfSteps = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "steps");
        final List<DailySteps> _result = new ArrayList<DailySteps>();
        // Each step() advances one row until it returns false. Every row becomes a new DailySteps,
        // appended in query order.
        while (_stmt.step()) {
          final DailySteps _item;
          final long _tmpDay;
          _tmpDay = _stmt.getLong(_columnIndexOfDay);
          final long _tmpSteps;
          _tmpSteps = _stmt.getLong(_columnIndexOfSteps);
          _item = new DailySteps(_tmpDay,_tmpSteps);
          _result.add(_item);
        }
        // An empty table produces an empty list, never null.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Object history(final Continuation<? super List<DailySteps>> $completion) {
    // One-shot read of the same ordered list, on a read-only connection outside any transaction.
    final String _sql = "SELECT * FROM daily_steps ORDER BY day DESC";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "day");
        final int _columnIndexOfSteps = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "steps");
        final List<DailySteps> _result = new ArrayList<DailySteps>();
        while (_stmt.step()) {
          final DailySteps _item;
          final long _tmpDay;
          _tmpDay = _stmt.getLong(_columnIndexOfDay);
          final long _tmpSteps;
          _tmpSteps = _stmt.getLong(_columnIndexOfSteps);
          _item = new DailySteps(_tmpDay,_tmpSteps);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Flow<ActiveWalk> observeWalk() {
    // Reads only the row whose singleton is 1. A row that putActive stored with any other
    // singleton value is never returned by this query or by activeWalk.
    final String _sql = "SELECT * FROM active_walk WHERE singleton = 1";
    // Only active_walk is watched, so this Flow re-emits after putActive or deleteActive.
    return FlowUtil.createFlow(__db, false, new String[] {"active_walk"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfSingleton = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "singleton");
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfStartedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "startedAtMillis");
        final int _columnIndexOfStartedDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "startedDay");
        final int _columnIndexOfFirstDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "firstDay");
        final int _columnIndexOfLastDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastDay");
        final int _columnIndexOfSteps = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "steps");
        final int _columnIndexOfElapsedMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "elapsedMillis");
        final int _columnIndexOfRunningSinceNanos = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "runningSinceNanos");
        final int _columnIndexOfBoot = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boot");
        final int _columnIndexOfRaw = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "raw");
        final int _columnIndexOfEventNanos = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "eventNanos");
        final int _columnIndexOfIgnoreBeforeNanos = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ignoreBeforeNanos");
        final ActiveWalk _result;
        // The flat row is rebuilt into a WalkState first and then wrapped with the singleton
        // value. This mirrors how the insert adapter flattens it.
        if (_stmt.step()) {
          final int _tmpSingleton;
          _tmpSingleton = (int) (_stmt.getLong(_columnIndexOfSingleton));
          final WalkState _tmpWalk;
          final String _tmpId;
          // A NULL text id is kept as null rather than read through getText.
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final long _tmpStartedAtMillis;
          _tmpStartedAtMillis = _stmt.getLong(_columnIndexOfStartedAtMillis);
          final long _tmpStartedDay;
          _tmpStartedDay = _stmt.getLong(_columnIndexOfStartedDay);
          final long _tmpFirstDay;
          _tmpFirstDay = _stmt.getLong(_columnIndexOfFirstDay);
          final long _tmpLastDay;
          _tmpLastDay = _stmt.getLong(_columnIndexOfLastDay);
          final long _tmpSteps;
          _tmpSteps = _stmt.getLong(_columnIndexOfSteps);
          final long _tmpElapsedMillis;
          _tmpElapsedMillis = _stmt.getLong(_columnIndexOfElapsedMillis);
          final Long _tmpRunningSinceNanos;
          // runningSinceNanos stays null when the column is NULL, rather than becoming 0 as
          // getLong would give.
          if (_stmt.isNull(_columnIndexOfRunningSinceNanos)) {
            _tmpRunningSinceNanos = null;
          } else {
            _tmpRunningSinceNanos = _stmt.getLong(_columnIndexOfRunningSinceNanos);
          }
          final int _tmpBoot;
          // boot is narrowed to int just as in the counter readers.
          _tmpBoot = (int) (_stmt.getLong(_columnIndexOfBoot));
          final Long _tmpRaw;
          if (_stmt.isNull(_columnIndexOfRaw)) {
            _tmpRaw = null;
          } else {
            _tmpRaw = _stmt.getLong(_columnIndexOfRaw);
          }
          final long _tmpEventNanos;
          _tmpEventNanos = _stmt.getLong(_columnIndexOfEventNanos);
          final long _tmpIgnoreBeforeNanos;
          _tmpIgnoreBeforeNanos = _stmt.getLong(_columnIndexOfIgnoreBeforeNanos);
          // Arguments follow WalkState's constructor order, which matches the column order written
          // by the active_walk adapter.
          _tmpWalk = new WalkState(_tmpId,_tmpStartedAtMillis,_tmpStartedDay,_tmpFirstDay,_tmpLastDay,_tmpSteps,_tmpElapsedMillis,_tmpRunningSinceNanos,_tmpBoot,_tmpRaw,_tmpEventNanos,_tmpIgnoreBeforeNanos);
          _result = new ActiveWalk(_tmpSingleton,_tmpWalk);
        } else {
          // No stored walk gives null, which is what observers see after deleteActive.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Object activeWalk(final Continuation<? super ActiveWalk> $completion) {
    // Single read of the singleton = 1 walk, using the same row-to-object mapping as observeWalk.
    final String _sql = "SELECT * FROM active_walk WHERE singleton = 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfSingleton = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "singleton");
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfStartedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "startedAtMillis");
        final int _columnIndexOfStartedDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "startedDay");
        final int _columnIndexOfFirstDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "firstDay");
        final int _columnIndexOfLastDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastDay");
        final int _columnIndexOfSteps = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "steps");
        final int _columnIndexOfElapsedMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "elapsedMillis");
        final int _columnIndexOfRunningSinceNanos = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "runningSinceNanos");
        final int _columnIndexOfBoot = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boot");
        final int _columnIndexOfRaw = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "raw");
        final int _columnIndexOfEventNanos = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "eventNanos");
        final int _columnIndexOfIgnoreBeforeNanos = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ignoreBeforeNanos");
        final ActiveWalk _result;
        if (_stmt.step()) {
          final int _tmpSingleton;
          _tmpSingleton = (int) (_stmt.getLong(_columnIndexOfSingleton));
          final WalkState _tmpWalk;
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final long _tmpStartedAtMillis;
          _tmpStartedAtMillis = _stmt.getLong(_columnIndexOfStartedAtMillis);
          final long _tmpStartedDay;
          _tmpStartedDay = _stmt.getLong(_columnIndexOfStartedDay);
          final long _tmpFirstDay;
          _tmpFirstDay = _stmt.getLong(_columnIndexOfFirstDay);
          final long _tmpLastDay;
          _tmpLastDay = _stmt.getLong(_columnIndexOfLastDay);
          final long _tmpSteps;
          _tmpSteps = _stmt.getLong(_columnIndexOfSteps);
          final long _tmpElapsedMillis;
          _tmpElapsedMillis = _stmt.getLong(_columnIndexOfElapsedMillis);
          final Long _tmpRunningSinceNanos;
          if (_stmt.isNull(_columnIndexOfRunningSinceNanos)) {
            _tmpRunningSinceNanos = null;
          } else {
            _tmpRunningSinceNanos = _stmt.getLong(_columnIndexOfRunningSinceNanos);
          }
          final int _tmpBoot;
          _tmpBoot = (int) (_stmt.getLong(_columnIndexOfBoot));
          final Long _tmpRaw;
          if (_stmt.isNull(_columnIndexOfRaw)) {
            _tmpRaw = null;
          } else {
            _tmpRaw = _stmt.getLong(_columnIndexOfRaw);
          }
          final long _tmpEventNanos;
          _tmpEventNanos = _stmt.getLong(_columnIndexOfEventNanos);
          final long _tmpIgnoreBeforeNanos;
          _tmpIgnoreBeforeNanos = _stmt.getLong(_columnIndexOfIgnoreBeforeNanos);
          _tmpWalk = new WalkState(_tmpId,_tmpStartedAtMillis,_tmpStartedDay,_tmpFirstDay,_tmpLastDay,_tmpSteps,_tmpElapsedMillis,_tmpRunningSinceNanos,_tmpBoot,_tmpRaw,_tmpEventNanos,_tmpIgnoreBeforeNanos);
          _result = new ActiveWalk(_tmpSingleton,_tmpWalk);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Flow<List<SavedWalk>> observeWalks() {
    // Walks come back in descending startedAtMillis order. Walks with equal start times have no
    // order fixed by the query.
    final String _sql = "SELECT * FROM saved_walks ORDER BY startedAtMillis DESC";
    // Re-runs after any putWalk, deleteWalk or either deleteWalks overload, since each writes
    // saved_walks.
    return FlowUtil.createFlow(__db, false, new String[] {"saved_walks"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfStartedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "startedAtMillis");
        final int _columnIndexOfFinishedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "finishedAtMillis");
        final int _columnIndexOfFirstDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "firstDay");
        final int _columnIndexOfLastDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastDay");
        final int _columnIndexOfSteps = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "steps");
        final int _columnIndexOfDurationMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "durationMillis");
        final List<SavedWalk> _result = new ArrayList<SavedWalk>();
        while (_stmt.step()) {
          final SavedWalk _item;
          final String _tmpId;
          // A NULL id in saved_walks is mapped back to a null String.
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final long _tmpStartedAtMillis;
          _tmpStartedAtMillis = _stmt.getLong(_columnIndexOfStartedAtMillis);
          final long _tmpFinishedAtMillis;
          _tmpFinishedAtMillis = _stmt.getLong(_columnIndexOfFinishedAtMillis);
          final long _tmpFirstDay;
          _tmpFirstDay = _stmt.getLong(_columnIndexOfFirstDay);
          final long _tmpLastDay;
          _tmpLastDay = _stmt.getLong(_columnIndexOfLastDay);
          final long _tmpSteps;
          _tmpSteps = _stmt.getLong(_columnIndexOfSteps);
          final long _tmpDurationMillis;
          _tmpDurationMillis = _stmt.getLong(_columnIndexOfDurationMillis);
          // The seven values are passed in SavedWalk's constructor order, the same order the
          // insert adapter binds them.
          _item = new SavedWalk(_tmpId,_tmpStartedAtMillis,_tmpFinishedAtMillis,_tmpFirstDay,_tmpLastDay,_tmpSteps,_tmpDurationMillis);
          _result.add(_item);
        }
        // With no saved walks the Flow emits an empty list.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Object walks(final Continuation<? super List<SavedWalk>> $completion) {
    // One-time snapshot of the saved_walks list, with the same ordering and mapping as
    // observeWalks.
    final String _sql = "SELECT * FROM saved_walks ORDER BY startedAtMillis DESC";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfStartedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "startedAtMillis");
        final int _columnIndexOfFinishedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "finishedAtMillis");
        final int _columnIndexOfFirstDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "firstDay");
        final int _columnIndexOfLastDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastDay");
        final int _columnIndexOfSteps = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "steps");
        final int _columnIndexOfDurationMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "durationMillis");
        final List<SavedWalk> _result = new ArrayList<SavedWalk>();
        while (_stmt.step()) {
          final SavedWalk _item;
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final long _tmpStartedAtMillis;
          _tmpStartedAtMillis = _stmt.getLong(_columnIndexOfStartedAtMillis);
          final long _tmpFinishedAtMillis;
          _tmpFinishedAtMillis = _stmt.getLong(_columnIndexOfFinishedAtMillis);
          final long _tmpFirstDay;
          _tmpFirstDay = _stmt.getLong(_columnIndexOfFirstDay);
          final long _tmpLastDay;
          _tmpLastDay = _stmt.getLong(_columnIndexOfLastDay);
          final long _tmpSteps;
          _tmpSteps = _stmt.getLong(_columnIndexOfSteps);
          final long _tmpDurationMillis;
          _tmpDurationMillis = _stmt.getLong(_columnIndexOfDurationMillis);
          _item = new SavedWalk(_tmpId,_tmpStartedAtMillis,_tmpFinishedAtMillis,_tmpFirstDay,_tmpLastDay,_tmpSteps,_tmpDurationMillis);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteHistory(final Continuation<? super Unit> $completion) {
    // Clears every daily total in one statement, regardless of day.
    final String _sql = "DELETE FROM daily_steps";
    // Runs in a write transaction, after which observeHistory collectors receive an empty list.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // A single step() executes the DELETE. No rows are produced to read.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteDays(final long from, final long to, final Continuation<? super Unit> $completion) {
    // BETWEEN includes both ends: from 5 and to 7 deletes days 5, 6 and 7. If from is greater than
    // to, nothing matches and nothing is deleted.
    final String _sql = "DELETE FROM daily_steps WHERE day BETWEEN ? AND ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // from fills the first placeholder and to the second, matching the lower and upper bounds
        // of BETWEEN.
        _stmt.bindLong(_argIndex, from);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, to);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteActive(final Continuation<? super Unit> $completion) {
    // Removes every active_walk row, not only the singleton = 1 row, so observeWalk then emits
    // null.
    final String _sql = "DELETE FROM active_walk";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteWalk(final String id, final Continuation<? super Unit> $completion) {
    // In SQL, a comparison with NULL is never true, so a null id binds NULL and deletes no row,
    // even one stored with a NULL id.
    final String _sql = "DELETE FROM saved_walks WHERE id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, id);
        }
        // Zero or one matching row is removed, depending on whether a walk with this id exists.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Removes every saved walk whose day span overlaps the range from..to.
  @Override
  public Object deleteWalks(final long from, final long to, final Continuation<? super Unit> $completion) {
    // This overload checks overlap rather than containment, so a walk that starts before from or
    // ends after to is still removed if any of its days fall inside.
    final String _sql = "DELETE FROM saved_walks WHERE firstDay <= ? AND lastDay >= ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // to is bound to the first placeholder and from to the second. For a walk spanning days 10
        // to 12, with from 12 and to 15, the test 10 <= 15 and 12 >= 12 holds, so the walk is
        // deleted. A walk spanning days 3 to 4 fails 4 >= 12 and stays.
        _stmt.bindLong(_argIndex, to);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, from);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteWalks(final Continuation<? super Unit> $completion) {
    // This overload takes no bounds and empties saved_walks entirely, so observeWalks then emits
    // an empty list.
    final String _sql = "DELETE FROM saved_walks";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because every field is stored as an integer or text: booleans
    // become 0 or 1, and nullable Longs and Strings become NULL or their value.
    return Collections.emptyList();
  }
}
