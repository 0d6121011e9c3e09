/*
 * Drives StepRepository against the app's Room database with a hand-moved clock, then reads the
 * stored counter, day history and walks back through its dao. The clock lambda reads the mutable
 * moment field, so each tick changes what the next repository call sees. The sample helper always
 * ticks before feeding a reading stamped with the new nanos. Tests call start before sampling or
 * walking.
 */
package com.example.simplepedometer

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The counting and walk jobs, through StepRepository on the app's own Room database. */
@RunWith(RobolectricTestRunner::class)
class StepRepositoryTest {
    private val app = ApplicationProvider.getApplicationContext<PedometerApp>()
    /**
     * Day 100 and boot 1 are what start records; nanos 1,000 matches the ignoreBeforeNanos that
     * startCounting checks.
     */
    private var moment = TrackingMoment(wallMillis = 0L, day = 100L, nanos = 1_000L, boot = 1)
    /**
     * The lambda is evaluated on each call, so it returns whatever moment the latest tick set.
     */
    private val repository = StepRepository(app.database) { moment }
    private val dao = repository.dao
    private var nanos = 1_000L

    @After fun close() = app.database.close()

    /**
     * Blocks the test thread on each suspending call, with the repository as receiver so its
     * methods read unqualified.
     */
    private fun <T> run(block: suspend StepRepository.() -> T): T = runBlocking { repository.block() }

    /** Moves the clock on by one second, optionally to another day or boot. */
    private fun tick(day: Long = moment.day, boot: Int = moment.boot) {
        nanos += 1_000_000_000L
        // Wall time follows the nanos: after the first tick nanos is 1,000,001,000, giving
        // wallMillis 1,000.
        moment = TrackingMoment(nanos / 1_000_000, day, nanos, boot)
    }

    /**
     * Inside run, the three-argument call resolves to the repository's sample, not this helper,
     * using the nanos that tick has just advanced.
     */
    private fun sample(raw: Long, boot: Int = moment.boot) = run { tick(); sample(raw, boot, nanos) }
    private fun counter() = run { dao.counter()!! }
    private fun history() = run { dao.history() }

    @Test
    fun startCounting() {
        run { start() }
        val stored = counter()
        assertTrue(stored.counting)
        assertEquals(1, stored.boot)
        assertEquals(1_000L, stored.ignoreBeforeNanos)
        assertTrue(run { wantsCounting() })
    }

    @Test
    fun samplesAddToTodayAndItsHistoryRow() {
        run { start() }
        sample(1_000)
        // The first reading only sets a baseline, so no history row exists yet.
        assertEquals(emptyList<DailySteps>(), history())
        sample(1_030)
        // Stale: the same timestamp again.
        run { sample(1_090, 1, nanos) }
        // Backward: no steps, the baseline moves.
        sample(900)
        sample(950)
        // Another boot: only a new baseline.
        sample(5, boot = 2)
        sample(15, boot = 2)
        // 30 from 1,000 to 1,030, plus 50 from the moved baseline 900 to 950, plus 10 on boot 2.
        assertEquals(90L, counter().steps)
        assertEquals(listOf(DailySteps(100L, 90L)), history())
    }

    @Test
    fun pauseStopsCounting() {
        run { start() }
        sample(1_000)
        sample(1_010)
        run { pause() }
        sample(1_050)
        assertFalse(counter().counting)
        assertEquals(10L, counter().steps)
    }

    @Test
    fun dayRefreshStartsTheNewDayAtZero() {
        run { start() }
        sample(1_000)
        sample(1_030)
        tick(day = 101L)
        run { refreshDay() }
        assertEquals(101L, counter().day)
        assertEquals(0L, counter().steps)
        sample(1_040)
        // The reading after the day change counts 1,040 minus 1,030 toward day 101, and history
        // lists the newer day first.
        assertEquals(listOf(DailySteps(101L, 10L), DailySteps(100L, 30L)), history())
    }

    @Test
    fun walkStartsPausesResumesAndFinishes() {
        run { start() }
        sample(1_000)
        run { startWalk() }
        sample(1_020)
        run { pauseWalk() }
        sample(1_050)
        tick()
        run { resumeWalk() }
        sample(1_060)
        val finished = run { finishWalk() }!!
        assertTrue(finished.saved)
        // 20 steps before the pause plus 10 after resume; the 30 counted while paused stay out of
        // the walk.
        assertEquals(30L, finished.walk.steps)
        // Running from the walk's start to its pause, then from resume to finish: 1 s + 1 s.
        assertEquals(2_000L, finished.walk.durationMillis)
        assertEquals(listOf(finished.walk), run { dao.walks() })
        assertNull(run { dao.activeWalk() })
    }

    @Test(expected = IllegalStateException::class)
    fun aWalkNeedsCounting() {
        run { startWalk() }
    }

    @Test
    fun keepHistoryOffSavesNoDaysNorWalks() {
        run { setHistory(false) }
        run { start() }
        sample(1_000)
        run { startWalk() }
        sample(1_020)
        val finished = run { finishWalk() }!!
        assertFalse(finished.saved)
        // With history off, the day count still grows and the walk still finishes, but nothing is
        // written to days or walks.
        assertEquals(20L, counter().steps)
        assertEquals(emptyList<DailySteps>(), history())
        assertEquals(emptyList<SavedWalk>(), run { dao.walks() })
    }

    @Test
    fun deleteDatesRemovesDaysWalksAndTodaysCount() {
        run {
            dao.putDay(DailySteps(98L, 5L))
            dao.putDay(DailySteps(99L, 6L))
            dao.putWalk(SavedWalk("w", 0L, 1L, 99L, 99L, 6L, 1L))
            start()
        }
        sample(1_000)
        sample(1_007)
        run { deleteDates(99L, 100L) }
        // The range is inclusive: days 99 and 100 go, along with the walk dated 99 and today's
        // count, while day 98 stays and counting carries on.
        assertEquals(listOf(DailySteps(98L, 5L)), history())
        assertEquals(emptyList<SavedWalk>(), run { dao.walks() })
        assertEquals(0L, counter().steps)
        assertTrue(counter().counting)
    }

    @Test
    fun clearAllRemovesEverything() {
        run {
            dao.putWalk(SavedWalk("w", 0L, 1L, 99L, 99L, 6L, 1L))
            start()
        }
        sample(1_000)
        run { startWalk() }
        sample(1_007)
        run { clearAll() }
        assertEquals(emptyList<DailySteps>(), history())
        assertEquals(emptyList<SavedWalk>(), run { dao.walks() })
        // clearAll also ends the walk started above, so no active walk remains.
        assertNull(run { dao.activeWalk() })
        assertEquals(0L, counter().steps)
    }
}
