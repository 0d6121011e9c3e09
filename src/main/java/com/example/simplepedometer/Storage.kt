package com.example.simplepedometer

import android.content.Context
import android.os.SystemClock
import android.provider.Settings
import java.time.LocalDate

// The counter is kept as a single row with id 1.
internal fun stored(counter: Counter) = with(counter) { StoredCounter(
    id = 1,
    day = day,
    steps = steps,
    raw = raw,
    boot = boot,
    eventNanos = eventNanos,
    ignoreBeforeNanos = ignoreBeforeNanos,
    counting = counting,
    keepHistory = keepHistory,
) }

/**
 * boot is -1 when the boot count is unavailable; nanos counts from boot, like sensor event
 * timestamps.
 */
fun trackingMoment(context: Context) = TrackingMoment(
    wallMillis = System.currentTimeMillis(),
    day = LocalDate.now().toEpochDay(),
    nanos = SystemClock.elapsedRealtimeNanos(),
    boot = Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT, -1),
)
