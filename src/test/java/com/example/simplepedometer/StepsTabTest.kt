/*
 * Drives the app's Compose UI through AppDriver on Robolectric, seeding day and walk rows straight
 * into the repository's dao. It then checks the Steps tab's labels, chart description, and delete
 * and date dialogs. The open helper builds the driver, stores rows, switches to Steps and waits
 * until every seeded date label shows, so later checks do not race the list loading. Rows added
 * after opening are waited for the same way.
 */
package com.example.simplepedometer

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StepsTabTest {
    private lateinit var screen: AppDriver
    private val jan10 = LocalDate.of(2024, 1, 10)
    private val jan11 = LocalDate.of(2024, 1, 11)
    private val feb3 = LocalDate.of(2024, 2, 3)

    @After fun close() = screen.close()

    /** Opens the Steps tab with these (date, steps) rows stored. */
    private fun open(vararg days: Pair<LocalDate, Long>) {
        // Every test calls open, which sets the lateinit driver that the After method closes.
        screen = AppDriver()
        put(*days)
        screen.click("Steps")
        screen.waitFor { days.all { screen.has(label(it.first)) } }
    }

    private fun put(vararg days: Pair<LocalDate, Long>) =
        runBlocking { days.forEach { screen.app.repository.dao.putDay(DailySteps(it.first.toEpochDay(), it.second)) } }
    /**
     * Period 0 is the label the daily list shows; the Monthly view is checked with period 1.
     */
    private fun label(date: LocalDate, period: Int = 0) = periodLabel(date, period)
    private fun shown(tag: String) = screen.nodes().any { it.config.getOrNull(SemanticsProperties.TestTag) == tag }
    /**
     * single fails unless exactly one bar chart description is on screen.
     */
    private fun chart() = screen.nodes().flatMap { it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
        .single { it.startsWith("Bar chart") }

    /** Presses the last button showing text, which is the dialog's when the list has one too. */
    private fun confirm(text: String) {
        // Invokes the click action straight from semantics, then settles so the dialog's result is
        // on screen before the next check.
        screen.nodes().last { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
            .config[SemanticsActions.OnClick].action!!.invoke()
        screen.settle()
    }

    @Test
    fun showsDaysDailyAndMonthly() {
        open()
        assertTrue(screen.has("No step history yet. Days appear here once steps are counted."))
        put(jan10 to 1000L, jan11 to 234L, feb3 to 5678L)
        screen.waitFor { screen.has(label(feb3)) }
        assertTrue(listOf(label(jan10), "1,000 steps", label(jan11), "234 steps", label(feb3), "5,678 steps").all(screen::has))
        assertFalse(screen.has("No step history yet. Days appear here once steps are counted."))
        assertEquals("Bar chart of 3 values", chart())
        screen.click("Monthly")
        screen.waitFor { screen.has(label(jan10, 1)) }
        // Monthly sums January's two days, 1,000 plus 234, into one 1,234 row, while February
        // keeps 5,678.
        assertTrue(screen.has("1,234 steps") && screen.has(label(feb3, 1)) && screen.has("5,678 steps"))
        // Monthly rows show no daily labels and no per-day delete button.
        assertFalse(screen.has(label(jan10)) || shown("delete-day-${feb3.toEpochDay()}"))
        assertEquals("Bar chart of 2 values", chart())
    }

    @Test
    fun deletesASavedWalk() {
        open()
        val day = jan10.toEpochDay()
        runBlocking {
            screen.app.repository.dao.putWalk(SavedWalk("a", 1_000, 310_000, day, day, 2345, 309_000))
            screen.app.repository.dao.putWalk(SavedWalk("b", 400_000, 4_309_000, day, day, 800, 3_909_000))
        }
        screen.click("Walks")
        // The durations are 309,000 ms and 3,909,000 ms: 309 s shows as 5:09, and 3,909 s shows as
        // 1:05:09 with hours.
        screen.waitFor { screen.has("2,345 steps · 5:09") && screen.has("800 steps · 1:05:09") }
        assertEquals("Bar chart of 2 values", chart())
        screen.clickTag("delete-walk-a")
        assertTrue(screen.has("Delete this walk?"))
        confirm("Delete")
        screen.waitFor { screen.has("Deleted the walk.") && !shown("delete-walk-a") }
        assertTrue(shown("delete-walk-b"))
        // Deleting one walk drops one bar from the Walks chart.
        assertEquals("Bar chart of 1 values", chart())
    }

    @Test
    fun deletesOneDayFromItsRow() {
        open(jan10 to 100L, feb3 to 200L)
        screen.clickTag("delete-day-${jan10.toEpochDay()}")
        // A row's delete button opens the dialog with both ends set to that row's date.
        assertTrue(screen.textOf("date-from").endsWith("2024-01-10") && screen.textOf("date-to").endsWith("2024-01-10"))
        confirm("Delete")
        screen.waitFor { screen.has(deletedLabel(jan10.toEpochDay(), jan10.toEpochDay())) && !screen.has(label(jan10)) }
        assertTrue(screen.has(label(feb3)) && screen.has("200 steps"))
    }

    @Test
    fun deletesADateRangeFromSettings() {
        open(jan10 to 100L, jan11 to 200L, feb3 to 300L)
        screen.click("Settings")
        screen.click("Delete dates")
        screen.type("date-from", "2024-01-10")
        screen.type("date-to", "2024-01-11")
        confirm("Delete")
        screen.waitFor { screen.has(deletedLabel(jan10.toEpochDay(), jan11.toEpochDay())) }
        screen.click("Steps")
        // Both typed ends are inclusive: January 10 and 11 go, and February 3 stays.
        screen.waitFor { !screen.has(label(jan10)) && !screen.has(label(jan11)) }
        assertTrue(screen.has(label(feb3)) && screen.has("300 steps"))
        assertEquals("Bar chart of 1 values", chart())
    }

    @Test
    fun choosingDatesLeavesRowsUnchanged() {
        open(jan10 to 100L, feb3 to 200L)
        screen.click("Choose dates")
        // The from field starts at today's date.
        assertTrue(screen.textOf("date-from").endsWith(LocalDate.now().toString()))
        confirm("Apply")
        screen.waitFor { screen.has("Date filter applied. Step rows remain unchanged.") }
        // Applying a filter leaves the stored rows and the chart as they were.
        assertTrue(screen.has(label(jan10)) && screen.has(label(feb3)))
        assertEquals("Bar chart of 2 values", chart())
    }

    @Test
    fun fromAfterToDisablesTheConfirmButton() {
        open(jan10 to 100L)
        screen.click("Choose dates")
        screen.type("date-from", "2024-03-02")
        screen.type("date-to", "2024-03-01")
        // A from date after the to date disables Apply and shows the hint; making the two dates
        // equal enables it again.
        assertFalse(screen.enabled("Apply"))
        assertTrue(screen.has("Enter two dates, the first not after the second."))
        screen.type("date-to", "2024-03-02")
        assertTrue(screen.enabled("Apply"))
        assertFalse(screen.has("Enter two dates, the first not after the second."))
    }
}
