/*
 * Checks Counter and WalkState on plain values, with no Android involved. Each sample call passes
 * a raw counter value, an epoch day, a boot number and an event time in nanoseconds. A rejected
 * sample must return the very same object, which assertSame checks.
 */
package com.example.simplepedometer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

/** The rules of Counter and WalkState that counting and walks rest on. */
class CounterRulesTest {
    /**
     * A counting state on day 10 with 50 steps, a raw baseline of 1,000, its last event at 500 ns,
     * and events at or before 100 ns ignored.
     */
    private val counting = Counter(day = 10L, steps = 50L, raw = 1_000L, boot = 1, eventNanos = 500L, ignoreBeforeNanos = 100L, counting = true)

    @Test
    fun counterRejectsStalePausedAndEarlierDaySamples() {
        // Each sample here is rejected: time 500 is not after the last event, 100 is not after
        // ignoreBeforeNanos, day 9 is before day 10, and a paused counter takes nothing.
        assertSame(counting, counting.sample(1_010L, 10L, 1, 500L))
        val fresh = counting.copy(eventNanos = -1L)
        assertSame(fresh, fresh.sample(1_010L, 10L, 1, 100L))
        assertSame(counting, counting.sample(1_010L, 9L, 1, 600L))
        val paused = counting.pause()
        assertSame(paused, paused.sample(1_010L, 10L, 1, 600L))
    }

    @Test
    fun counterBackwardValuesMoveTheBaselineOnly() {
        // 900 is below the baseline of 1,000, so steps stay at 50 and the baseline drops to 900. A
        // later 910 then adds 10.
        val next = counting.sample(900L, 10L, 1, 600L)
        assertEquals(50L, next.steps)
        assertEquals(900L, next.raw)
        assertEquals(60L, next.sample(910L, 10L, 1, 700L).steps)
    }

    @Test
    fun counterBootChangeAcceptsAnyTimestampAsANewBaseline() {
        // On boot 2, time 1 is accepted even though it is below 500. Raw 3 becomes the baseline,
        // and the ignore limit is cleared to -1.
        val next = counting.sample(3L, 10L, 2, 1L)
        assertEquals(50L, next.steps)
        assertEquals(3L, next.raw)
        assertEquals(2, next.boot)
        assertEquals(-1L, next.ignoreBeforeNanos)
    }

    @Test
    fun counterNewDayStartsAtZeroFromTheKeptBaseline() {
        // The baseline carries over, so day 11 starts at 1,030 − 1,000 = 30.
        val next = counting.sample(1_030L, 11L, 1, 600L)
        assertEquals(11L, next.day)
        assertEquals(30L, next.steps)
    }

    /**
     * A walk running since 1 s, with a baseline of 1,000 and events at or before 600 ns ignored.
     */
    private val walk = WalkState(
        id = "w", startedAtMillis = 0L, startedDay = 10L, firstDay = 10L, lastDay = 10L,
        runningSinceNanos = 1_000_000_000L, boot = 1, raw = 1_000L, eventNanos = 500L, ignoreBeforeNanos = 600L,
    )

    @Test
    fun walkCountsOnlyWhileRunningAndAfterItsStart() {
        // 550 is before ignoreBeforeNanos, so it counts no steps. 700 on day 11 counts 10 and
        // moves lastDay to 11.
        assertEquals(0L, walk.sample(1_010L, 10L, 1, 550L).steps)
        assertEquals(10L, walk.sample(1_010L, 11L, 1, 700L).steps)
        assertEquals(11L, walk.sample(1_010L, 11L, 1, 700L).lastDay)
        val paused = walk.pause(TrackingMoment(0L, 10L, 2_000_000_000L, 1))
        assertEquals(0L, paused.sample(1_010L, 10L, 1, 700L).steps)
        // Pausing at 2,000,000,000 ns keeps the 1,000 ms since the start at 1,000,000,000, and a
        // paused walk counts no steps.
        assertEquals(1_000L, paused.elapsedMillis)
    }

    @Test
    fun walkTimeCountsWithinOneBootAndABootChangePausesIt() {
        // From 1 s to 3.5 s on the same boot is 2,500 ms; on another boot it is 0.
        assertEquals(2_500L, walk.duration(3_500_000_000L, 1))
        assertEquals(0L, walk.duration(3_500_000_000L, 2))
        // A checkpoint on a new boot stops the run and drops the baseline. Samples from the old
        // boot are ignored after that.
        val restarted = walk.checkpoint(TrackingMoment(0L, 10L, 5L, 2))
        assertNull(restarted.runningSinceNanos)
        assertNull(restarted.raw)
        assertEquals(2, restarted.boot)
        assertSame(restarted, restarted.sample(1_010L, 10L, 1, 700L))
    }
}
