/*
 * Keeps a daily step counter, its per-day history and an optional walk in a Room database, and
 * exposes them as flows for observers. Each changing method runs in one transaction that reads the
 * clock once, loads the stored counter rolled onto the current day, applies one change and writes
 * the counter back before touching the active walk. This keeps the counter and the walk in step
 * with each other. Walk changes are checkpointed against that same moment, and a walk found
 * running under a different boot id is reported through the issue flow.
 */
package com.example.simplepedometer

import androidx.room.withTransaction
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class StepRepository(
    private val database: StepDatabase,
    internal val clock: () -> TrackingMoment,
) {
    internal val dao = database.steps()

    val state: Flow<StoredCounter?> = dao.observeCounter()
    val history: Flow<List<DailySteps>> = dao.observeHistory()
    val activeWalk: Flow<ActiveWalk?> = dao.observeWalk()
    val walks: Flow<List<SavedWalk>> = dao.observeWalks()
    /**
     * Holds a message for the user; it is set only by checkpointWalk, and nothing in this class
     * clears it.
     */
    val issue = MutableStateFlow<String?>(null)

    suspend fun wantsCounting() = dao.counter()?.counting ?: false

    /**
     * With no stored counter, a fresh Counter for today is used; onDay then moves either one onto
     * now.day, so callers always get today's counter.
     */
    internal suspend fun counter(now: TrackingMoment) =
        (dao.counter()?.counter() ?: Counter(now.day)).onDay(now.day)

    private suspend fun save(counter: Counter) {
        dao.putCounter(stored(counter))
        // History rows are written only when keepHistory is on and steps are above zero, so a day
        // with zero steps gets no row.
        if (counter.keepHistory && counter.steps > 0) {
            dao.putDay(DailySteps(counter.day, counter.steps))
        }
    }

    private suspend fun checkpointWalk(now: TrackingMoment) {
        // With no active walk this does nothing, so no warning is raised; the warning covers only
        // a walk that was still running.
        val state = dao.activeWalk()?.walk ?: return
        // A different boot id means the sensor counter was reset by a restart.
        if (state.boot != now.boot && state.isRunning) {
            issue.value = "Your walk was paused after the phone restarted."
        }
        dao.putActive(ActiveWalk(walk = state.checkpoint(now)))
    }

    suspend fun refreshDay() {
        database.withTransaction {
            val moment = clock()
            save(counter(moment))
            checkpointWalk(moment)
        }
    }

    /**
     * Returns null when there is no active walk. Otherwise a running walk on the same boot resumes
     * against the new counter, and any other walk is only checkpointed.
     */
    suspend fun start() =
        database.withTransaction {
            val moment = clock()
            val value =
                counter(moment).start(moment.day, moment.nanos).copy(boot = moment.boot)
            save(value)
            val state = dao.activeWalk()?.walk ?: return@withTransaction null
            val walk = if (state.isRunning && state.boot == moment.boot) {
                state.resume(moment, value)
            } else {
                state.checkpoint(moment)
            }
            dao.putActive(ActiveWalk(walk = walk))
        }

    suspend fun pause() =
        database.withTransaction {
            val moment = clock()
            save(counter(moment).pause())
            val walk = dao.activeWalk()?.walk ?: return@withTransaction null
            dao.putActive(ActiveWalk(walk = walk.pause(moment)))
        }

    suspend fun setHistory(keep: Boolean) {
        database.withTransaction {
            val moment = clock()
            save(counter(moment).copy(keepHistory = keep))
        }
    }

    suspend fun sample(raw: Long, boot: Int, nanos: Long) =
        database.withTransaction {
            val moment = clock()
            val start = counter(moment)
            val next = start.sample(raw, moment.day, boot, nanos)
            save(next)
            val walk = dao.activeWalk()?.walk ?: return@withTransaction null
            val checkpoint = walk.checkpoint(moment)
            // Only feed the walk when the counter actually accepted this event.
            val value = if (next.eventNanos == nanos && next != start) {
                checkpoint.sample(raw, moment.day, boot, nanos)
            } else {
                checkpoint
            }
            dao.putActive(ActiveWalk(walk = value))
        }

    suspend fun startWalk() {
        database.withTransaction {
            // Starting a second walk does nothing; check throws IllegalStateException when
            // counting is off.
            if (dao.activeWalk() != null) return@withTransaction
            val moment = clock()
            val value = counter(moment)
            check(value.counting) { "Start counting before starting a walk." }
            // The counter's raw baseline and event time are carried over only from the same boot;
            // on another boot the walk starts with null raw and eventNanos -1.
            dao.putActive(
                ActiveWalk(
                    walk = WalkState(
                        id = UUID.randomUUID().toString(),
                        startedAtMillis = moment.wallMillis,
                        firstDay = moment.day,
                        lastDay = moment.day,
                        startedDay = moment.day,
                        runningSinceNanos = moment.nanos,
                        boot = moment.boot,
                        raw = if (value.boot == moment.boot) value.raw else null,
                        eventNanos = if (value.boot == moment.boot) value.eventNanos else -1L,
                        ignoreBeforeNanos = moment.nanos,
                    ),
                ),
            )
        }
    }

    suspend fun pauseWalk() =
        database.withTransaction {
            val moment = clock()
            val state = dao.activeWalk()?.walk ?: return@withTransaction null
            dao.putActive(ActiveWalk(walk = state.pause(moment)))
        }

    suspend fun resumeWalk() =
        database.withTransaction {
            val moment = clock()
            val value = counter(moment)
            check(value.counting) { "Start counting before resuming a walk." }
            val state = dao.activeWalk()?.walk ?: return@withTransaction null
            // Only a paused walk is resumed. Unit makes the result non-null whenever a walk
            // exists, and null when none does.
            if (!state.isRunning) dao.putActive(ActiveWalk(walk = state.resume(moment, value)))
            Unit
        }

    suspend fun finishWalk(): FinishedWalk? =
        database.withTransaction {
            val moment = clock()
            // The walk is paused at this moment before its steps and elapsed time are read into
            // the saved record.
            val state = dao.activeWalk()?.walk?.pause(moment) ?: return@withTransaction null
            val count = counter(moment)
            val walk = SavedWalk(
                state.id,
                state.startedAtMillis,
                moment.wallMillis,
                state.firstDay,
                state.lastDay,
                state.steps,
                state.elapsedMillis,
            )
            // With history off, the walk is still deleted and returned but not stored, and
            // FinishedWalk reports that through its flag.
            if (count.keepHistory) dao.putWalk(walk)
            dao.deleteActive()
            FinishedWalk(walk, count.keepHistory)
        }

    /**
     * Unlike the other writers, this runs outside a transaction and leaves the counter and the
     * active walk as they are.
     */
    suspend fun deleteWalk(id: String) {
        dao.deleteWalk(id)
    }

    suspend fun deleteDates(first: Long, last: Long) {
        database.withTransaction {
            // The range is inclusive, so first == last removes one day; first > last throws
            // IllegalArgumentException.
            require(first <= last)
            val moment = clock()
            val start = counter(moment)
            dao.deleteDays(first, last)
            dao.deleteWalks(first, last)
            // An active walk touching the range is dropped; otherwise it is kept, checkpointed.
            dao.activeWalk()?.walk?.checkpoint(moment)?.let { state ->
                if (state.touches(first, last)) dao.deleteActive()
                else dao.putActive(ActiveWalk(walk = state))
            }
            // The counter is reset only when today lies in the range. It goes through putCounter
            // rather than save, so no history row for today is written back.
            val value = if (moment.day in first..last) {
                start.clear(moment.day, moment.nanos).copy(boot = moment.boot)
            } else {
                start
            }
            dao.putCounter(stored(value))
        }
    }

    suspend fun clearAll() {
        database.withTransaction {
            val moment = clock()
            val value = counter(moment)
            // Everything is wiped, but counting carries on from the cleared counter on the current
            // boot.
            dao.deleteHistory()
            dao.deleteWalks()
            dao.deleteActive()
            dao.putCounter(
                stored(value.clear(moment.day, moment.nanos).copy(boot = moment.boot)),
            )
        }
    }
}
