/*
 * Room database over the counter, daily steps, active walk and saved walks tables at schema
 * version 5.
 */
package com.example.simplepedometer

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [DailySteps::class, StoredCounter::class, ActiveWalk::class, SavedWalk::class],
    version = 5,
    exportSchema = false,
)
abstract class StepDatabase : RoomDatabase() {
    abstract fun steps(): StepDao
}
