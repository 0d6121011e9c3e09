package com.example.simplepedometer

import java.text.DecimalFormat
import java.text.NumberFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * Grouping stays off, and digits are ASCII with a point or comma as the decimal mark, so the text
 * can be read back by parseDecimalInput, whose pattern rejects separators like "1,234".
 */
fun Double.decimalInput(): String =
    (NumberFormat.getNumberInstance() as DecimalFormat).apply {
        isGroupingUsed = false
        maximumFractionDigits = 6
        decimalFormatSymbols = decimalFormatSymbols.apply {
            zeroDigit = '0'
            if (decimalSeparator != ',') decimalSeparator = '.'
        }
    }.format(this)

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

/** Whole numbers with grouping, e.g. 12,345. */
fun Long.number(): String = NumberFormat.getIntegerInstance().format(this)

/** Milliseconds as h:mm:ss, or m:ss under an hour: 3_909_000 gives 1:05:09, 309_000 gives 5:09. */
fun Long.durationText(): String {
    val seconds = coerceAtLeast(0L) / 1_000
    val hours = seconds / 3_600
    val minutes = seconds / 60 % 60
    return if (hours > 0) "%d:%02d:%02d".format(hours, minutes, seconds % 60)
    else "%d:%02d".format(minutes, seconds % 60)
}

fun dateText(date: LocalDate): String = date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))

/** A history row's label: the day in the daily view (period 0), its month in the monthly view. */
fun periodLabel(date: LocalDate, period: Int): String =
    if (period == 0) dateText(date) else date.format(DateTimeFormatter.ofPattern("MMMM yyyy"))

/** Snackbar text after deleting the epoch days first..last. */
fun deletedLabel(first: Long, last: Long): String {
    val from = dateText(LocalDate.ofEpochDay(first))
    return if (first == last) "Deleted $from." else "Deleted $from to ${dateText(LocalDate.ofEpochDay(last))}."
}
