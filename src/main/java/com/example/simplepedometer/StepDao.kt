/*
 * Room queries over four tables: single counter and active-walk rows read at id 1, plus daily step
 * rows and saved walks. Each is available as a one-shot read or as a Flow that re-emits when the
 * table changes.
 */
package com.example.simplepedometer

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface StepDao {
    @Query("SELECT * FROM counter WHERE id = 1")
    suspend fun counter(): StoredCounter?

    @Query("SELECT * FROM counter WHERE id = 1")
    fun observeCounter(): Flow<StoredCounter?>

    /**
     * REPLACE overwrites the whole row; the reads only find it when its id is 1, as stored() sets.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun putCounter(counter: StoredCounter)

    @Query("SELECT * FROM daily_steps ORDER BY day DESC")
    fun observeHistory(): Flow<List<DailySteps>>

    @Query("SELECT * FROM daily_steps ORDER BY day DESC")
    suspend fun history(): List<DailySteps>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun putDay(day: DailySteps)

    /**
     * BETWEEN includes both ends, so first == last removes one day and first > last removes
     * nothing.
     */
    @Query("DELETE FROM daily_steps WHERE day BETWEEN :first AND :last")
    suspend fun deleteDays(first: Long, last: Long)

    @Query("DELETE FROM daily_steps")
    suspend fun deleteHistory()

    @Query("SELECT * FROM active_walk WHERE id = 1")
    suspend fun activeWalk(): ActiveWalk?

    @Query("SELECT * FROM active_walk WHERE id = 1")
    fun observeWalk(): Flow<ActiveWalk?>

    /**
     * Overwrites an active walk with the same key; deleteActive clears the table whatever the id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun putActive(walk: ActiveWalk)

    @Query("DELETE FROM active_walk")
    suspend fun deleteActive()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun putWalk(walk: SavedWalk)

    @Query("SELECT * FROM walks ORDER BY finishedAtMillis DESC")
    suspend fun walks(): List<SavedWalk>

    @Query("SELECT * FROM walks ORDER BY finishedAtMillis DESC")
    fun observeWalks(): Flow<List<SavedWalk>>

    /**
     * Walks are matched by the day they ended, so one that began before first but ended in range
     * is deleted too.
     */
    @Query("DELETE FROM walks WHERE lastDay BETWEEN :first AND :last")
    suspend fun deleteWalks(first: Long, last: Long)

    @Query("DELETE FROM walks WHERE id = :id")
    suspend fun deleteWalk(id: String)

    @Query("DELETE FROM walks")
    suspend fun deleteWalks()
}
