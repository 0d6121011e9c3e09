/*
 * Upgrades a Room database from schema version 1 to version 2 by adding the active_walk and
 * saved_walks tables. Tables that already exist are left alone, and no existing rows are copied or
 * changed.
 */
package com.example.simplepedometer;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

final class StepDatabase_AutoMigration_1_2_Impl extends Migration {
  public StepDatabase_AutoMigration_1_2_Impl() {
    // Passing 1 and 2 makes this migration cover exactly one upgrade step, from version 1 to
    // version 2.
    super(1, 2);
  }

  @Override
  public void migrate(@NonNull final SQLiteConnection connection) {
    // Both statements match the CREATE statements used for a fresh database, so upgraded and new
    // databases pass the same schema check. IF NOT EXISTS makes a repeated run harmless.
    SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `active_walk` (`singleton` INTEGER NOT NULL, `id` TEXT NOT NULL, `startedAtMillis` INTEGER NOT NULL, `startedDay` INTEGER NOT NULL, `firstDay` INTEGER NOT NULL, `lastDay` INTEGER NOT NULL, `steps` INTEGER NOT NULL, `elapsedMillis` INTEGER NOT NULL, `runningSinceNanos` INTEGER, `boot` INTEGER NOT NULL, `raw` INTEGER, `eventNanos` INTEGER NOT NULL, `ignoreBeforeNanos` INTEGER NOT NULL, PRIMARY KEY(`singleton`))");
    SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `saved_walks` (`id` TEXT NOT NULL, `startedAtMillis` INTEGER NOT NULL, `finishedAtMillis` INTEGER NOT NULL, `firstDay` INTEGER NOT NULL, `lastDay` INTEGER NOT NULL, `steps` INTEGER NOT NULL, `durationMillis` INTEGER NOT NULL, PRIMARY KEY(`id`))");
  }
}
