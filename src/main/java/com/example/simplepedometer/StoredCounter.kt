/*
 * Holds one persisted step-counter record, keyed by id, whose day is an epoch-day count, and
 * rebuilds the live Counter from it.
 */
package com.example.simplepedometer

import java.time.LocalDate

data class StoredCounter(
    val id: Int = 1,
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
     * Copies every field except id into a new Counter.
     */
    fun counter(): Counter = Counter(
        day = day,
        steps = steps,
        raw = raw,
        boot = boot,
        eventNanos = eventNanos,
        ignoreBeforeNanos = ignoreBeforeNanos,
        counting = counting,
        keepHistory = keepHistory
    )

    /** The stored counter's day as a date. */
    val lastStoredDate: LocalDate get() = LocalDate.ofEpochDay(day)
}
