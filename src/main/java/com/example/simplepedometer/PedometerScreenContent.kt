/*
 * Builds the pedometer's main Compose screen. MainScreen collects the repository, service and
 * estimate-settings flows and draws nothing until a stored counter arrives. It then passes
 * everything to PedometerScreen, with callbacks that send the service's pause action, request
 * permissions, or open the app's system settings page. PedometerScreen holds tab, view and dialog
 * state, refreshes a clock value every second, and emits the chosen tab as lazy list items.
 * Dialogs for editing estimates, deleting data and choosing dates are drawn after the Scaffold
 * from state that those items set; a deletion runs repository work in the passed scope and then
 * shows a snackbar.
 */
package com.example.simplepedometer

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Stateless about data: it reads history and walks from the repository flows, and writes only
 * through repository calls, the estimates store and the callbacks it is given.
 */
@Composable
private fun PedometerScreen(
    stored: StoredCounter,
    running: Boolean,
    estimates: EstimateSettings,
    sensorAvailable: Boolean,
    onPauseCounting: () -> Unit,
    onStartAction: (String) -> Unit,
    active: ActiveWalk?,
    scope: CoroutineScope,
    repository: StepRepository,
    issue: String?,
    onAppSettings: () -> Unit,
) {
    // Tab index 0 is Count, 1 is Steps and 2 is Settings; rememberSaveable keeps the choice across
    // configuration changes.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    var showWalks by rememberSaveable { mutableStateOf(false) }
    // Kept as a state object rather than a delegated Int, so MonthCard receives the state itself
    // and reads the current period, while SectionHeader writes it.
    val period = rememberSaveable { mutableIntStateOf(0) }
    val days by repository.history.collectAsState(initial = emptyList())
    val walks by repository.walks.collectAsState(initial = emptyList())
    // Keys each day by the first day of its month, so the 3rd and the 20th of one month land in
    // one group; groupBy keeps first-seen order, so months follow the order of days.
    val grouped = days.groupBy { it.date.withDayOfMonth(1) }.entries.toList()
    val now = remember { mutableStateOf(repository.clock()) }
    val editEstimate = remember { mutableStateOf<EditEstimate?>(null) }
    val snackbar = remember { SnackbarHostState() }
    val deletion = remember { mutableStateOf<Deletion?>(null) }
    var chooseDates by remember { mutableStateOf(false) }
    var showPrivacy by rememberSaveable { mutableStateOf(false) }
    val listState = rememberLazyListState()
    // These wrappers let the item objects read the latest stored counter, running flag and
    // estimates on every recomposition without being rebuilt.
    val storedState = rememberUpdatedState<StoredCounter?>(stored)
    val runningState = rememberUpdatedState(running)
    val estimatesState = rememberUpdatedState(estimates)
    val context = LocalContext.current
    // Keyed on Unit, so the loop starts once and runs until the screen leaves composition, which
    // cancels the delay and ends it.
    LaunchedEffect(Unit) { while (true) { now.value = repository.clock(); delay(1_000) } }
    Scaffold(snackbarHost = { SnackbarHost(snackbar) }) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .testTag("main-list"),
            state = listState,
            contentPadding = PaddingValues(horizontal = 24.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            // The key includes the tab, so switching tabs gives the header a new item identity in
            // the LazyColumn.
            item(key = "title-$tab") {
            HorizontalDivider(color = CobaltLine)
            Text("Simple Pedometer", style = MaterialTheme.typography.headlineMedium, color = Color.White, fontWeight = FontWeight.SemiBold)
            // coerceIn keeps the selected index inside the three tabs even if tab holds another
            // value.
            PrimaryTabRow(selectedTabIndex = tab.coerceIn(0, 2)) {
                Tab(selected = tab == 0, onClick = { tab = 0 }, text = { Text("Count") })
                Tab(selected = tab == 1, onClick = { tab = 1 }, text = { Text("Steps") })
                Tab(selected = tab == 2, onClick = { tab = 2 }, text = { Text("Settings") })
            }
            Text("Calculation estimates only. Consult a qualified professional.", style = MaterialTheme.typography.labelSmall, color = MutedCyan)
            }
            // Any tab value outside 0 to 2 matches no branch, leaving only the header item.
            when (tab) {
                0 -> {
                    item { CounterStatus(now) }
                    // with(...) makes the item object the receiver and calls its invoke member
                    // inside this item's scope.
                    item { with(StepsItem(storedState, now, runningState)) { invoke() } }
                    item { with(EstimateItem(storedState, now, estimatesState, editEstimate)) { invoke() } }
                    item { with(ControlsItem(sensorAvailable, runningState, onPauseCounting, onStartAction, storedState)) { invoke() } }
                    item { WalkPanel(sensorAvailable, onStartAction, scope, repository, active, now, running, stored, estimates, snackbar) }
                    item { SensorExplanation(sensorAvailable, onAppSettings, now, issue) }
                }
                1 -> {
                    item { WalksToggle(showWalks) { showWalks = it } }
                    if (showWalks) {
                        if (walks.isEmpty()) item { EmptyWalkMessage() }
                        // Keyed by walk id, so cards keep their identity when walks are added or
                        // removed.
                        items(walks, key = { it.id }) { walk -> WalkCard(walk, estimates, { d -> deletion.value = d }) }
                        // One bar per walk, in the order the walks flow delivers them.
                        item { BarChart(walks.map { it.steps }) }
                    } else {
                        item { SectionHeader(period.intValue) { period.intValue = it } }
                        if (grouped.isEmpty()) item { EmptyHistory() }
                        // The epoch day of a month's first day differs for each month, so month
                        // keys never collide.
                        items(grouped, key = { it.key.toEpochDay() }) { month -> MonthCard(month.value, period, estimatesState, deletion) }
                        // For each month, periodRows splits its days by the selected period, and
                        // every row becomes one bar of summed steps; rows whose days hold 1,200
                        // and 800 steps give a bar of 2,000.
                        item { BarChart(grouped.flatMap { periodRows(it.value, period.intValue) }.map { row -> row.value.sumOf { it.steps } }) }
                    }
                    item { DateFilterButton({ chooseDates = true }) }
                }
                2 -> {
                    item { EstimateControls(estimates, { e -> editEstimate.value = e }) }
                    item { SettingsGroup("Calculation inputs") }
                    item { StoredDataActions(scope, repository, stored) }
                    item { HorizontalDivider(color = CobaltLine) }
                    item { PrivacyPolicyLink() }
                    item { HorizontalDivider(color = CobaltLine) }
                    if (showPrivacy) item { PrivacyCopy() }
                    item { PrivacyToggle(showPrivacy) { showPrivacy = it } }
                    item { HorizontalDivider(color = CobaltLine) }
                    item { SettingsGroup("Danger zone") }
                    item { HorizontalDivider(color = CobaltLine) }
                    item { DangerActions(stored) { d -> deletion.value = d } }
                    item { BuildInfo() }
                }
            }
        }
    }
    // Saving goes through the application's estimate store; MainScreen collects that store's
    // settings flow, so new estimates come back here as the estimates parameter.
    editEstimate.value?.let { EstimateEditor(it, estimates, { editEstimate.value = null }) { settings -> (context.applicationContext as PedometerApp).estimates.save(settings) } }
    // The dialog stays open until the snackbar goes away, since showSnackbar suspends until
    // dismissed; if the repository call throws, deletion is never cleared.
    val delete = { work: suspend () -> Unit, label: String -> scope.launch { work(); snackbar.showSnackbar(label); deletion.value = null } }
    // deletion holds a single target, so at most one delete dialog is shown; dismissing any of
    // them sets it back to null.
    when (val target = deletion.value) {
        is Deletion.Dates -> DeleteDateRangeDialog(target, { deletion.value = null }, { from, to -> delete({ repository.deleteDates(from, to) }, deletedLabel(from, to)) })
        Deletion.All -> ConfirmDeletion("Delete all data?", "All step history, walks and today's count are removed.", { deletion.value = null }) { delete({ repository.clearAll() }, "Deleted all data.") }
        is Deletion.Walk -> ConfirmDeletion("Delete this walk?", "${target.walk.steps.number()} steps · ${target.walk.durationMillis.durationText()}", { deletion.value = null }) { delete({ repository.deleteWalk(target.walk.id) }, "Deleted the walk.") }
        null -> Unit
    }
    // Confirming only closes the dialog and shows a snackbar; the step rows and the history list
    // are left as they are.
    if (chooseDates) ChooseDatesDialog(stored.lastStoredDate, { chooseDates = false }, { chooseDates = false; scope.launch { snackbar.showSnackbar("Date filter applied. Step rows remain unchanged.") } })
}

/**
 * Entry composable: it turns repository and service flows into plain values and wires the
 * activity-level actions that PedometerScreen calls.
 */
@Composable
fun MainScreen(
    repository: StepRepository,
    sensorAvailable: Boolean,
    wantedAction: MutableState<String>,
    activity: ComponentActivity,
    permission: ActivityResultLauncher<Array<String>>,
) {
    // Starts at null, which keeps the screen empty until the repository emits its first counter.
    val stored by repository.state.collectAsState(initial = null)
    val active by repository.activeWalk.collectAsState(initial = null)
    val issue by repository.issue.collectAsState()
    // Running state is read from a flow on StepService itself, not from the repository.
    val running by StepService.running.collectAsState()
    val estimates by (activity.application as PedometerApp).estimates.settings.collectAsState()
    val scope = rememberCoroutineScope()
    // Stores today's counter row on open, so the screen has a counter to show.
    LaunchedEffect(Unit) { repository.refreshDay() }
    // An early return while the counter is null, so PedometerScreen always receives a stored
    // counter.
    val current = stored ?: return
    PedometerScreen(
        stored = current,
        running = running,
        estimates = estimates,
        sensorAvailable = sensorAvailable,
        onPauseCounting = {
            activity.startService(Intent(activity, StepService::class.java).setAction(StepService.PAUSE))
        },
        onStartAction = { action ->
            wantedAction.value = action
            permission.launch(
                if (Build.VERSION.SDK_INT >= 33) {
                    // On API 33 and above, notifications need a runtime permission, so it is
                    // requested alongside activity recognition.
                    arrayOf(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.POST_NOTIFICATIONS)
                } else {
                    // Below API 33 only activity recognition is requested; the chosen action is
                    // already saved in wantedAction for the permission result to use.
                    arrayOf(Manifest.permission.ACTIVITY_RECOGNITION)
                },
            )
        },
        active = active,
        scope = scope,
        repository = repository,
        issue = issue,
        onAppSettings = {
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)),
            )
        },
    )
}
