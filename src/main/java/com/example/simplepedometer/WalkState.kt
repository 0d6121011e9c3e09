/*
 * Tracks one walk as an immutable value whose transitions return copies. Time accrues from
 * monotonic nanos only within one boot, and steps accrue from differences between cumulative
 * sensor readings. checkpoint folds the running segment into elapsedMillis, and pause and resume
 * build on it.
 */
package com.example.simplepedometer

data class WalkState(
    val id: String,
    val startedAtMillis: Long,
    val startedDay: Long,
    val firstDay: Long,
    val lastDay: Long,
    val steps: Long = 0L,
    val elapsedMillis: Long = 0L,
    val runningSinceNanos: Long? = null,
    val boot: Int,
    val raw: Long? = null,
    val eventNanos: Long = -1L,
    val ignoreBeforeNanos: Long = -1L
) {
    val isRunning: Boolean get() = runningSinceNanos != null

    fun duration(nanos: Long, bootCount: Int): Long {
        // Live time counts only in the same boot while running, clamped at zero: with since
        // 1_000_000_000 and nanos 3_500_000_000 it gives 2500 ms.
        val live = if (bootCount == boot) runningSinceNanos?.let { since -> ((nanos - since).coerceAtLeast(0L)) / 1_000_000 } ?: 0L else 0L
        return elapsedMillis + live
    }

    /**
     * After a boot change, time since the last checkpoint is not added to elapsedMillis.
     */
    fun checkpoint(now: TrackingMoment): WalkState {
        // Boot changed: stop the running segment and forget the sensor baseline.
        if (now.boot != boot) {
            return copy(runningSinceNanos = null, boot = now.boot, raw = null, eventNanos = -1L, ignoreBeforeNanos = now.nanos)
        }
        if (!isRunning) return this
        return copy(
            firstDay = minOf(firstDay, now.day),
            lastDay = maxOf(lastDay, now.day),
            elapsedMillis = duration(now.nanos, now.boot),
            runningSinceNanos = now.nanos
        )
    }

    fun pause(now: TrackingMoment): WalkState = checkpoint(now).copy(runningSinceNanos = null)

    /**
     * The counter's baseline is used only if it comes from the current boot, and samples at or
     * before the resume instant then add nothing.
     */
    fun resume(now: TrackingMoment, counter: Counter): WalkState =
        checkpoint(now).copy(
            firstDay = minOf(firstDay, now.day),
            lastDay = maxOf(lastDay, now.day),
            runningSinceNanos = now.nanos,
            boot = now.boot,
            raw = counter.raw.takeIf { counter.boot == now.boot },
            eventNanos = if (counter.boot == now.boot) counter.eventNanos else -1L,
            ignoreBeforeNanos = now.nanos
        )

    fun sample(value: Long, sampleDay: Long, bootCount: Int, timestampNanos: Long): WalkState {
        if (value < 0 || bootCount != boot || timestampNanos <= eventNanos) return this
        // Paused walks, missing baselines or readings below raw add zero yet still reset the
        // baseline: with raw 100, a value of 130 adds 30.
        val delta = if (isRunning && timestampNanos > ignoreBeforeNanos) raw?.takeIf { value >= it }?.let { value - it } ?: 0L else 0L
        return copy(
            firstDay = if (isRunning) minOf(firstDay, sampleDay) else firstDay,
            lastDay = if (isRunning) maxOf(lastDay, sampleDay) else lastDay,
            steps = steps + delta,
            raw = value,
            eventNanos = timestampNanos
        )
    }

    /**
     * Inclusive overlap test between the walk's day span and first..last.
     */
    fun touches(first: Long, last: Long): Boolean = firstDay <= last && lastDay >= first
}
