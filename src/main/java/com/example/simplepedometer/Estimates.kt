package com.example.simplepedometer

import java.text.NumberFormat

/**
 * Grouping stays off so the text can be read back by parseDecimalInput, whose pattern rejects
 * separators like "1,234".
 */
fun decimalInput(value: Double): String =
    NumberFormat.getNumberInstance().apply {
        isGroupingUsed = false
        maximumFractionDigits = 6
    }.format(value)

fun parseDecimalInput(text: String): Double? {
    val clean = text.trim()
    // Accepts "12", "12.", "1,5" and ".5"; signs, exponents and grouping never match.
    if (!clean.matches(Regex("(?:[0-9]+(?:[.,][0-9]*)?|[.,][0-9]+)"))) return null
    // Comma becomes a point; very long digit runs that overflow to infinity give null.
    return clean.replace(',', '.').toDoubleOrNull()?.takeIf { it.isFinite() }
}

fun milesText(steps: Long, settings: EstimateSettings): String =
    NumberFormat.getNumberInstance().apply {
        minimumFractionDigits = 2
        maximumFractionDigits = 2
    }.format(settings.miles(steps))

fun caloriesText(steps: Long, settings: EstimateSettings): String =
    settings.walkingKcal(steps)
        ?.let { NumberFormat.getIntegerInstance().format(it) }
        ?: "—"

fun estimateText(steps: Long, settings: EstimateSettings): String {
    val calories = settings.walkingKcal(steps)
        ?.let { " · ${caloriesText(steps, settings)} kcal" }
        .orEmpty()
    return "${milesText(steps, settings)} mi$calories (est.)"
}
