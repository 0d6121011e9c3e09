/*
 * Draws the count tab's date line, walk panel and sensor notice as Compose functions that take
 * their state as parameters and hand actions back to callers. The date and the walk's live time
 * both read a shared State<TrackingMoment>, so each new moment redraws them. Starting or resuming
 * a walk goes through onStartAction with a StepService action name. Pausing and finishing launch
 * repository effects in the given coroutine scope.
 */
package com.example.simplepedometer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Today's date. */
@Composable
internal fun CounterStatus(now: State<TrackingMoment>) {
    // The moment's day is an epoch day, formatted in the default locale's full localized date
    // style.
    Text(
        LocalDate.ofEpochDay(now.value.day).format(DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL)),
        color = MutedCyan,
    )
}

/** Starts a walk, or shows the active one with its steps, live time and estimate. */
@Composable
internal fun WalkPanel(
    sensorAvailable: Boolean,
    onStartAction: (String) -> Unit,
    scope: CoroutineScope,
    repository: StepRepository,
    active: ActiveWalk?,
    now: State<TrackingMoment>,
    running: Boolean,
    stored: StoredCounter,
    estimates: EstimateSettings,
    snackbar: SnackbarHostState,
) {
    // A null active gives a null walk here, and then only the start button is shown.
    val walk = active?.walk
    if (walk == null) {
        // Starting a walk also starts counting when it is off.
        OutlinedButton(
            onClick = { onStartAction(StepService.START_WALK) },
            modifier = Modifier.fillMaxWidth(),
            enabled = sensorAvailable,
        ) { Text("Start walk") }
        // The early return keeps the walk column from being drawn with no walk, and the smart cast
        // of walk to non-null below depends on it.
        return
    }
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Walk", style = MaterialTheme.typography.titleMedium)
        Text("${walk.steps.number()} steps", fontWeight = FontWeight.SemiBold, modifier = Modifier.testTag("walk-steps"))
        // Walk time is worked out from the current nanosecond clock and boot; the rules tests show
        // that a walk recorded on another boot gives 0 ms.
        Text(walk.duration(now.value.nanos, now.value.boot).durationText(), modifier = Modifier.testTag("walk-time"))
        Text(estimateText(walk.steps, estimates), style = MaterialTheme.typography.bodySmall)
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // One button both pauses and resumes, and its label follows walk.isRunning.
            OutlinedButton(onClick = {
                // Resuming goes through the service, which starts counting again if it stopped.
                if (walk.isRunning) scope.launch { pauseWalkEffect(repository) }
                else onStartAction(StepService.RESUME_WALK)
            }) { WalkButtonLabel(walk.isRunning) }
            // Finishing runs in the caller's scope and gets the snackbar, which reports the result
            // once the repository work is done.
            Button(onClick = { scope.launch { finishWalkEffect(repository, snackbar) } }) { Text("Finish walk") }
        }
    }
}

/** Says when the phone has no step counter, and shows the current problem with a way to fix it. */
@Composable
internal fun SensorExplanation(
    sensorAvailable: Boolean,
    onAppSettings: () -> Unit,
    now: State<TrackingMoment>,
    issue: String?,
) {
    // The two checks are separate, so a missing sensor and a current issue can both show at once.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (!sensorAvailable) {
            Text("This phone doesn't have a step counter sensor, so Pedometer can't count steps here.")
        }
        // issue arrives as a finished message; the settings shortcut is offered only while there
        // is one.
        if (issue != null) {
            Text(issue, color = MaterialTheme.colorScheme.error)
            TextButton(onClick = onAppSettings) { Text("Open app settings") }
        }
    }
}
