package com.example.simplepedometer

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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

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
    var tab by rememberSaveable { mutableIntStateOf(0) }
    var showWalks by rememberSaveable { mutableStateOf(false) }
    var period by rememberSaveable { mutableIntStateOf(0) }
    val days by repository.days.collectAsState(initial = emptyList())
    val walks by repository.walks.collectAsState(initial = emptyList())
    // Days are bucketed by the first day of their month, so each month gives exactly one entry;
    // groupBy keeps the order in which the days arrive.
    val grouped = days.groupBy { it.date.withDayOfMonth(1) }.entries.toList()
    var now by remember { mutableStateOf(TrackingMoment.now()) }
    // Plain remember, so this and the other dialog flags below are lost on recreation, unlike the
    // saveable tab and toggles.
    var editEstimate by remember { mutableStateOf<EditEstimate?>(null) }
    val snackbar = remember { SnackbarHostState() }
    var deletion by remember { mutableStateOf<Deletion?>(null) }
    var chooseDates by remember { mutableStateOf(false) }
    var showPrivacy by rememberSaveable { mutableStateOf(false) }
    val listState = rememberLazyListState()
    // Refreshes the clock once a second for as long as this screen stays in composition; every
    // item that reads now recomposes on each tick.
    LaunchedEffect(Unit) { while (true) { now = TrackingMoment.now(); delay(1_000) } }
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
            // The key changes with the tab, so switching tabs makes the header a new item instead
            // of reusing the previous one.
            item(key = "title-$tab") {
            HorizontalDivider(color = CobaltLine)
            Text("Simple Pedometer", style = MaterialTheme.typography.headlineMedium, color = ColorWhite, fontWeight = FontWeight.SemiBold)
            // Clamped so a restored out-of-range value still gives the tab row a valid selected
            // index.
            PrimaryTabRow(selectedTabIndex = tab.coerceIn(0, 2)) {
                Tab(selected = tab == 0, onClick = { tab = 0 }, text = { Text("Count") })
                Tab(selected = tab == 1, onClick = { tab = 1 }, text = { Text("Steps") })
                Tab(selected = tab == 2, onClick = { tab = 2 }, text = { Text("Settings") })
            }
            Text("Calculation estimates only. Consult a qualified professional.", style = MaterialTheme.typography.labelSmall, color = MutedCyan)
            }
            when (tab) {
                0 -> {
                    item { CounterStatus(now) }
                    item { StepProbe(stored, now, running) }
                    item { CorrectionForm(stored, now, estimates, { e -> editEstimate = e }) }
                    item { CountingControl(sensorAvailable, running, onPauseCounting, onStartAction, stored) }
                    item { WalkPanel(sensorAvailable, onStartAction, scope, repository, active, now, running, stored, estimates, snackbar) }
                    item { SensorExplanation(sensorAvailable, { onAppSettings() }, now, issue) }
                }
                1 -> {
                    item { WalksToggle(showWalks) }
                    if (showWalks) {
                        if (walks.isEmpty()) item { EmptyWalkMessage() }
                        // Walk ids must be unique, because LazyColumn throws on duplicate keys.
                        items(walks, key = { it.id }) { walk -> WalkCard(walk, estimates, { d -> deletion = d }) }
                        item { BarChart() }
                    } else {
                        item { SectionHeader(period) }
                        if (grouped.isEmpty()) item { EmptyHistory() }
                        // A month's first day as an epoch day is unique per group, so keys never
                        // collide.
                        items(grouped, key = { it.key.toEpochDay() }) { month -> MonthCard(month.value, period, estimates, { d -> deletion = d }) }
                        item { BarChart() }
                    }
                    item { DateFilterButton({ chooseDates = true }) }
                }
                2 -> {
                    item { EstimateForm(estimates, { e -> editEstimate = e }) }
                    item { SettingsGroup("Calculation inputs") }
                    item { StoredDataActions(scope, repository, stored) }
                    item { HorizontalDivider(color = CobaltLine) }
                    item { PrivacyPolicyLink() }
                    item { HorizontalDivider(color = CobaltLine) }
                    item { PrivacyCopy() }
                    item { PrivacyToggle(showPrivacy) }
                    item { HorizontalDivider(color = CobaltLine) }
                    item { SettingsGroup("Danger zone") }
                    item { HorizontalDivider(color = CobaltLine) }
                    item { DangerActions(stored) { d -> deletion = d } }
                    item { BuildInfo() }
                }
            }
        }
    }
    editEstimate?.let { EditEstimateDialog(it, { editEstimate = null }, repository, scope) }
    // The dialog stays open until the snackbar goes away, since showSnackbar suspends until
    // dismissed; if deleteDateRange throws, deletion is never cleared.
    deletion?.let { DeleteDateRangeDialog(stored.lastStoredDate, { deletion = null }, { from, to -> scope.launch { repository.deleteDateRange(from, to); snackbar.showSnackbar(deletedLabel(from, to)); deletion = null } }) }
    // The dialog closes before the snackbar coroutine starts, so it never waits on the message.
    if (chooseDates) ChooseDatesDialog(stored.lastStoredDate, { chooseDates = false }, { chooseDates = false; scope.launch { snackbar.showSnackbar("Date filter applied. Step rows remain unchanged.") } })
}
