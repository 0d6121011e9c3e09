package com.example.simplepedometer

import java.time.LocalDate

/** Total steps recorded on one day. */
data class DailySteps(val day: Long, val steps: Long) {
    val date: LocalDate get() = LocalDate.ofEpochDay(day)
}
