/*
 * Provides the steps tab's building blocks: chip selectors for days or walks and for daily or
 * monthly rows, empty-state messages, a card per month of history, a card per saved walk and a bar
 * chart. periodRows groups history days into rows. MonthCard then draws each row with a function
 * built by DailyStepsItem, and passes period and deletion to it as mutable state. Deleting
 * anything only produces a Deletion request for the caller.
 */
package com.example.simplepedometer

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate

@Composable
private fun ChoiceChips(labels: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // A chip's position in labels is its value, so callers map choices by index.
        labels.forEachIndexed { index, label ->
            FilterChip(selected = selected == index, onClick = { onSelect(index) }, label = { Text(label) })
        }
    }
}

@Composable
internal fun WalksToggle(showWalks: Boolean, onChange: (Boolean) -> Unit) {
    // Days is index 0 and Walks is index 1; any selection other than 1 means days.
    ChoiceChips(listOf("Days", "Walks"), if (showWalks) 1 else 0) { onChange(it == 1) }
}

/** period 0 shows one row a day, 1 one row a month. */
@Composable
internal fun SectionHeader(period: Int, onChange: (Int) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Step history", style = MaterialTheme.typography.titleMedium)
        ChoiceChips(listOf("Daily", "Monthly"), period, onChange)
    }
}

@Composable
internal fun EmptyHistory() {
    Text("No step history yet. Days appear here once steps are counted.")
}

@Composable
internal fun EmptyWalkMessage() {
    Text("No saved walks yet.")
}

/** One month's rows for the chosen period, each drawn by DailyStepsItem. */
internal fun periodRows(days: List<DailySteps>, period: Int) =
    days.groupBy { if (period == 0) it.date else it.date.withDayOfMonth(1) }.entries.toList()

@Composable
internal fun LazyItemScope.MonthCard(
    days: List<DailySteps>,
    period: MutableIntState,
    estimates: State<EstimateSettings>,
    deletion: MutableState<Deletion?>,
) {
    // In daily mode each distinct date is its own row. In monthly mode dates fold onto the first
    // of their month, so a card's days give one row. groupBy keeps the order of first appearance:
    // days dated the 3rd, 2nd and 3rd give a row for the 3rd with two entries, then a row for the
    // 2nd.
    val rows = periodRows(days, period.intValue)
    // DailyStepsItem returns a function of an item scope and a row index. It is built once and
    // called for each row.
    val row = DailyStepsItem(rows, period, estimates, deletion)
    Card(modifier = Modifier.fillMaxWidth()) {
        // Inside Column the receiver is the column scope, so the lazy item scope has to be passed
        // explicitly as this@MonthCard.
        Column(modifier = Modifier.padding(16.dp)) { rows.indices.forEach { row(this@MonthCard, it) } }
    }
}

@Composable
internal fun WalkCard(walk: SavedWalk, estimates: EstimateSettings, onDelete: (Deletion) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // The walk is dated by firstDay, an epoch day.
            Text(dateText(LocalDate.ofEpochDay(walk.firstDay)))
            Text("${walk.steps.number()} steps · ${walk.durationMillis.durationText()}", fontWeight = FontWeight.SemiBold)
            Text(estimateText(walk.steps, estimates), style = MaterialTheme.typography.bodySmall)
        }
        // The tag includes the walk id so tests can press the delete button of one particular
        // walk.
        TextButton(onClick = { onDelete(Deletion.Walk(walk)) }, modifier = Modifier.testTag("delete-walk-${walk.id}")) {
            Text("Delete")
        }
    }
}

/** One bar per value, in the order of the list above it, scaled to the largest. */
@Composable
internal fun BarChart(values: List<Long>) {
    val color = MaterialTheme.colorScheme.primary
    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(120.dp)
            .semantics { contentDescription = "Bar chart of ${values.size} values" },
    ) {
        // Nothing is drawn for an empty list or when no value is above zero. This also keeps the
        // divisions below from dividing by zero.
        val max = values.maxOrNull()?.takeIf { it > 0 } ?: return@Canvas
        // Each value gets an equal slot, and its bar takes the middle 70% with 15% empty on each
        // side. For values [50, 100] on a 200 × 120 canvas, each slot is 100 wide. The first bar
        // spans x 15–85 and is 60 tall; the second spans 115–185 and is the full 120.
        val slot = size.width / values.size
        values.forEachIndexed { index, value ->
            val height = size.height * value / max
            drawRect(color, Offset(slot * index + slot * 0.15f, size.height - height), Size(slot * 0.7f, height))
        }
    }
}

@Composable
internal fun DateFilterButton(onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) { Text("Choose dates") }
}
