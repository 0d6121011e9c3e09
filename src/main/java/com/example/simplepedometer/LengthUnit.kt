/*
 * Length units with display labels and their size in meters.
 */
package com.example.simplepedometer

enum class LengthUnit(
    val label: String,
    val meters: Double,
) {
    INCHES("in", 0.0254),
    CENTIMETERS("cm", 0.01),
}
