package com.example.simplepedometer

/** Total steps recorded on one day. */
data class DailySteps(val day: Long, val steps: Long)
