/*
 * Builds the app's alert dialogs: a shared from/to date dialog, used both to pick a range and to
 * delete one, and a plain deletion prompt. The date dialog keeps what is typed as strings and
 * parses them again on each recomposition. Its validity and the enabled state of its confirm
 * button therefore follow the latest keystroke. Confirmed ranges are passed on as epoch days.
 */
package com.example.simplepedometer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import java.time.LocalDate

/** A from/to choice of dates typed as yyyy-mm-dd; confirming needs both, with from not after to. */
@Composable
private fun DateRangeDialog(
    title: String,
    confirm: String,
    first: LocalDate,
    last: LocalDate,
    onDismiss: () -> Unit,
    onConfirm: (Long, Long) -> Unit,
) {
    // rememberSaveable keeps the typed text across configuration changes; first and last only set
    // the text on first composition, and later changes to them do not reset it.
    var from by rememberSaveable { mutableStateOf(first.toString()) }
    var to by rememberSaveable { mutableStateOf(last.toString()) }
    // Parsing half-typed or malformed text throws, and runCatching turns that into null. Spaces
    // around the text are trimmed first.
    val fromDate = runCatching { LocalDate.parse(from.trim()) }.getOrNull()
    val toDate = runCatching { LocalDate.parse(to.trim()) }.getOrNull()
    // Equal dates are valid and give a one-day range.
    val valid = fromDate != null && toDate != null && !fromDate.isAfter(toDate)
    // The confirm button is enabled only while valid is true, and that is what lets its click use
    // !! on both parsed dates.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedTextField(from, { from = it }, label = { Text("From (yyyy-mm-dd)") }, singleLine = true, modifier = Modifier.testTag("date-from"))
                OutlinedTextField(to, { to = it }, label = { Text("To (yyyy-mm-dd)") }, singleLine = true, modifier = Modifier.testTag("date-to"))
                if (!valid) Text("Enter two dates, the first not after the second.", color = MaterialTheme.colorScheme.error)
            }
        },
        confirmButton = {
            TextButton(enabled = valid, onClick = { onConfirm(fromDate!!.toEpochDay(), toDate!!.toEpochDay()) }) { Text(confirm) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

@Composable
internal fun ChooseDatesDialog(lastStoredDate: LocalDate, onDismiss: () -> Unit, onApply: () -> Unit) {
    // Both fields start at lastStoredDate. The parsed days are not passed on, so onApply only
    // learns that a valid range was confirmed.
    DateRangeDialog("Choose dates", "Apply", lastStoredDate, lastStoredDate, onDismiss) { _, _ -> onApply() }
}

/** Prefilled with the dates asked for; steps and walks on the chosen dates are deleted. */
@Composable
internal fun DeleteDateRangeDialog(dates: Deletion.Dates, onDismiss: () -> Unit, onConfirm: (Long, Long) -> Unit) {
    // Deletion.Dates holds epoch days. They are turned back into dates to fill the fields, and the
    // confirmed range comes back as epoch days.
    DateRangeDialog("Delete dates", "Delete", LocalDate.ofEpochDay(dates.first), LocalDate.ofEpochDay(dates.last), onDismiss, onConfirm)
}

@Composable
internal fun ConfirmDeletion(title: String, text: String, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    // Tapping outside and pressing Cancel both dismiss; only Delete calls onConfirm.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(text) },
        confirmButton = { TextButton(onClick = onConfirm) { Text("Delete") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
