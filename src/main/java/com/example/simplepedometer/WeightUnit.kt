/*
 * Pairs each weight unit's display label with its size in kilograms.
 */
package com.example.simplepedometer

enum class WeightUnit(val label: String, val kilograms: Double) {
    LB("lb", 0.45359237),
    KG("kg", 1.0)
}
