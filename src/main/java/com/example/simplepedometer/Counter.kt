package com.example.simplepedometer

/** Pure step-counter arithmetic.
 * [eventNanos] rejects events that are not newer than the last one; [ignoreBeforeNanos] rejects events
 * from before counting started.
 */
data class Counter(
    val day: Long,
    val steps: Long = 0L,
    val raw: Long? = null,
    val boot: Int = -1,
    val eventNanos: Long = -1L,
    val ignoreBeforeNanos: Long = -1L,
    val counting: Boolean = false,
    val keepHistory: Boolean = true
) {
    /**
     * A new day zeroes steps but keeps raw, so raw 100 then 130 the next day gives 30 steps there.
     */
    fun onDay(today: Long): Counter =
        if (day == today) this else copy(day = today, steps = 0L)

    fun start(today: Long, nowNanos: Long): Counter =
        onDay(today).copy(counting = true, raw = null, eventNanos = -1L, ignoreBeforeNanos = nowNanos)

    fun pause(): Counter = copy(counting = false, raw = null, eventNanos = -1L)

    fun clear(today: Long, nowNanos: Long): Counter =
        onDay(today).copy(steps = 0L, raw = null, eventNanos = -1L, ignoreBeforeNanos = nowNanos)

    /** Rejects paused, negative, earlier-day and stale samples; backward values add no steps. */
    fun sample(value: Long, sampleDay: Long, bootCount: Int, timestampNanos: Long): Counter {
        if (!counting || value < 0L || sampleDay < day) return this
        // A stored boot of -1 means no boot seen yet, so the first sample is never a boot change.
        val bootChanged = boot.let { it >= 0 && it != bootCount }
        // A boot change skips both timestamp checks, so the first sample after it is always
        // accepted.
        if (!bootChanged && (timestampNanos <= ignoreBeforeNanos ||
            timestampNanos <= eventNanos)
        ) return this
        val current = onDay(sampleDay)
        // After a boot change the sample only sets a new raw baseline.
        val delta = if (bootChanged) 0L else current.raw?.takeIf { value >= it }?.let { value - it } ?: 0L

        return current.copy(
            steps = current.steps + delta,
            raw = value,
            boot = bootCount,
            eventNanos = timestampNanos,
            ignoreBeforeNanos = if (bootChanged) -1L else ignoreBeforeNanos
        )
    }
}
