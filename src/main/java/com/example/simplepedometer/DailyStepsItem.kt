/*
 * Renders one row of a lazy list of step totals grouped by date. The entry at the given index
 * supplies a date and its DailySteps, which are summed into a total and shown with a period label
 * and an estimate line. The period and estimate settings are read from Compose state, so changing
 * either recomposes the row. In the daily view, a Delete button writes a one-day Deletion into the
 * shared deletion state.
 */
package com.example.simplepedometer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import java.time.LocalDate

internal class DailyStepsItem(
    private val items: List<Map.Entry<LocalDate, List<DailySteps>>>,
    private val period: MutableIntState,
    private val estimates: State<EstimateSettings>,
    private val deletion: MutableState<Deletion?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must be within items, or the lookup throws IndexOutOfBoundsException.
        val (date, periodSteps) = items[index]
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // weight(1.0f) gives the column all the width the button leaves, so the button sits at
            // the row's end.
            Column(
                modifier = Modifier.weight(1.0f), verticalArrangement = Arrangement
                    .spacedBy(4.dp), horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = periodLabel(date, period.intValue)
                )
                // Sums the steps of every DailySteps grouped under this date, and an empty list
                // gives 0.
                val periodTotal = periodSteps.sumOf { item ->
                    item.steps
                }
                Text(
                    text = "${periodTotal.number()} steps",
                    fontWeight = FontWeight.SemiBold
                )
                // Reading value here subscribes this row to changes in the estimate settings.
                val currentEstimates = estimates.value
                Text(
                    text = estimateText(periodTotal, currentEstimates),
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // Days can only be deleted in the daily view
            if (period.intValue == 0) {
                // Start and end are the same epoch day, so the range covers only this date.
                // remember(date) keeps one lambda per date across recompositions.
                TextButton(
                    onClick = remember(date) { { deletion.value = Deletion.Dates(date.toEpochDay(), date.toEpochDay()) } },
                    modifier = Modifier.testTag("delete-day-${date.toEpochDay()}"),
                    content = { Text("Delete") }
                )
            }
        }
        // The divider follows every row, including the last.
        HorizontalDivider()
    }
}
