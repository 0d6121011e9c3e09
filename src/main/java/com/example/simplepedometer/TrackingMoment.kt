/*
 * Bundles one instant as wall-clock millis, epoch day, nanos and boot number.
 */
package com.example.simplepedometer

data class TrackingMoment(
    val wallMillis: Long,
    val day: Long,
    val nanos: Long,
    val boot: Int
)
