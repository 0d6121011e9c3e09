/*
 * Shows distance and calorie estimates derived from a step count and an EstimateSettings, and lets
 * the user edit the two inputs behind them, weight and step length. EstimateTotals renders the two
 * totals, and a prompt when no weight is set. EstimateControls lists the current values and
 * reports which one to edit through onEdit. The caller then shows EstimateEditor for that
 * EditEstimate kind. Settings keep weight in kilograms and step length in meters. Each screen
 * converts to the chosen display unit by dividing by the unit's kilograms or meters factor, and
 * converts input back by multiplying by that factor.
 */
package com.example.simplepedometer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun EstimateTotals(
    steps: Long,
    settings: EstimateSettings,
    onAddWeight: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The two equal-weight columns split the row evenly, so miles and calories sit side by
        // side at the same width whatever their text length.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = milesText(steps, settings),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.testTag("daily-miles"),
                )
                Text(
                    text = "miles (est.)",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = caloriesText(steps, settings),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.testTag("daily-calories"),
                )
                Text(
                    text = "walking kcal (est.)",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // The add-weight prompt appears only while weightKg is null; once any weight is saved, the
        // totals alone are shown.
        if (settings.weightKg == null) {
            TextButton(onClick = onAddWeight) { Text("Add weight for calories") }
        }
    }
}

@Composable
fun EstimateControls(
    settings: EstimateSettings,
    onEdit: (EditEstimate) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Distance & calories", style = MaterialTheme.typography.titleMedium)
        // Converts the stored kilograms into the selected unit for display, so a weight always
        // reads in the unit the user last saved with.
        EstimateSettingRow(
            label = "Weight",
            value = settings.weightKg?.let { kilograms ->
                "${(kilograms / settings.weightUnit.kilograms).decimalInput()} ${settings.weightUnit.label}"
            } ?: "Not set",
            action = if (settings.weightKg == null) "Add" else "Change",
            tag = "edit-weight",
            onClick = { onEdit(EditEstimate.WEIGHT) },
        )
        // Step length is never null here, so this row always offers "Change" rather than "Add".
        EstimateSettingRow(
            label = "Step length",
            value = "${(settings.stepMeters / settings.lengthUnit.meters).decimalInput()} ${settings.lengthUnit.label}",
            action = "Change",
            tag = "edit-step-length",
            onClick = { onEdit(EditEstimate.STEP_LENGTH) },
        )
        Text(
            "Distance uses your step length. It starts at 30 inches; adjust it to match your walking step.",
            style = MaterialTheme.typography.bodySmall,
        )
        Text(
            "Calories estimate walking energy above rest. Hills, pace, and your walking style can change the result.",
            style = MaterialTheme.typography.bodySmall,
        )
        Text(
            "Estimates, including history, use your current settings. Your weight stays on this phone and can be changed or removed.",
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * One label-and-value column on the left, with a tagged text button on the right that takes the
 * remaining width's edge.
 */
@Composable
private fun EstimateSettingRow(
    label: String,
    value: String,
    action: String,
    tag: String,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(label, fontWeight = FontWeight.SemiBold)
            Text(value)
        }
        TextButton(onClick = onClick, modifier = Modifier.testTag(tag)) { Text(action) }
    }
}

@Composable
fun EstimateEditor(
    kind: EditEstimate,
    settings: EstimateSettings,
    onDismiss: () -> Unit,
    onSave: suspend (EstimateSettings) -> Unit,
) {
    // One dialog serves both settings; isWeight picks the title, unit set, factor, allowed range
    // and save path below.
    val isWeight = kind == EditEstimate.WEIGHT
    var weightUnit by rememberSaveable { mutableStateOf(settings.weightUnit) }
    var lengthUnit by rememberSaveable { mutableStateOf(settings.lengthUnit) }
    // The text starts in the currently saved unit, for example stepMeters divided by
    // lengthUnit.meters. An unset weight starts as an empty field.
    var input by rememberSaveable {
        mutableStateOf(
            if (isWeight) settings.weightKg?.let { (it / settings.weightUnit.kilograms).decimalInput() }.orEmpty()
            else (settings.stepMeters / settings.lengthUnit.meters).decimalInput(),
        )
    }
    // Unlike the unit and input state, these two use plain remember, so an in-flight flag or error
    // message does not survive a configuration change.
    var saving by remember { mutableStateOf(false) }
    var saveError by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val unitLabel = if (isWeight) weightUnit.label else lengthUnit.label
    val unitFactor = if (isWeight) weightUnit.kilograms else lengthUnit.meters
    // parsed is the typed amount in canonical units (kilograms or meters), or null when the text
    // does not parse.
    val parsed = parseDecimalInput(input)?.times(unitFactor)
    // Ranges are in canonical units, so the same limits apply whichever display unit is chosen.
    val range = if (isWeight) 1.0..1000.0 else 0.1..2.5
    // A blank weight is valid and clears the weight. A blank step length is invalid but shows no
    // error text, so Save is simply disabled.
    val valid = (isWeight && input.isBlank()) || parsed?.let { it in range } == true
    // Limits are shown in the current unit. For a unit whose factor is 0.5, the weight range
    // 1.0..1000.0 kg reads "Enter 2 to 2000", followed by the unit label.
    val error = if (!valid && input.isNotBlank()) {
        "Enter ${(range.start / unitFactor).decimalInput()} to ${(range.endInclusive / unitFactor).decimalInput()} $unitLabel."
    } else null

    AlertDialog(
        onDismissRequest = { if (!saving) onDismiss() },
        title = { Text(if (isWeight) "Your weight" else "Walking step length") },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Switching units converts the typed value so it keeps the same amount.
                    if (isWeight) {
                        WeightUnit.entries.forEach { unit ->
                            FilterChip(
                                selected = weightUnit == unit,
                                onClick = {
                                    if (weightUnit != unit) {
                                        // Text that does not parse is left as typed; only the unit
                                        // changes.
                                        parseDecimalInput(input)?.let {
                                            // Converts through kilograms: 2 in a unit with factor
                                            // 1.5 becomes 3 kg, and switching to a unit with
                                            // factor 0.5 gives 6.
                                            input = (it * weightUnit.kilograms / unit.kilograms).decimalInput()
                                        }
                                        weightUnit = unit
                                    }
                                },
                                label = { Text(unit.label) },
                                enabled = !saving,
                            )
                        }
                    } else {
                        LengthUnit.entries.forEach { unit ->
                            FilterChip(
                                selected = lengthUnit == unit,
                                onClick = {
                                    if (lengthUnit != unit) {
                                        parseDecimalInput(input)?.let {
                                            // Same conversion through meters; for example, 0.8 in
                                            // a factor-1.0 unit switched to a factor-0.01 unit
                                            // becomes 80.
                                            input = (it * lengthUnit.meters / unit.meters).decimalInput()
                                        }
                                        lengthUnit = unit
                                    }
                                },
                                label = { Text(unit.label) },
                                enabled = !saving,
                            )
                        }
                    }
                }
                OutlinedTextField(
                    value = input,
                    onValueChange = { input = it; saveError = null },
                    label = { Text(if (isWeight) "Weight in $unitLabel" else "Step length in $unitLabel") },
                    supportingText = error?.let { { Text(it) } },
                    isError = error != null,
                    singleLine = true,
                    enabled = !saving,
                    modifier = Modifier.fillMaxWidth().testTag("estimate-input"),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                )
                Text(
                    if (isWeight) "Optional. Leave blank to turn off calorie estimates." else
                        "The distance of one step. To calibrate, divide a known walking distance by your step count.",
                )
                Text("Changing this updates estimates in history too.", style = MaterialTheme.typography.bodySmall)
                // Shown only after onSave throws; the dialog stays open so the user can retry.
                saveError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(
                enabled = valid && !saving,
                onClick = {
                    scope.launch {
                        // Disables the Save button, the Cancel button, the chips, the field and
                        // outside dismissal until the save attempt finishes.
                        saving = true
                        runCatching {
                            if (isWeight) {
                                // parsed may be null here, which stores no weight while still
                                // saving the chosen unit.
                                onSave(settings.copy(weightKg = parsed, weightUnit = weightUnit))
                            } else {
                                // valid guarantees parsed is non-null for step length, so the
                                // fallback to the old value only satisfies the nullable type.
                                onSave(settings.copy(stepMeters = parsed ?: settings.stepMeters, lengthUnit = lengthUnit))
                            }
                            // Dismissal happens only after onSave returns normally; a thrown
                            // exception skips it and sets saveError instead.
                            onDismiss()
                        }.onFailure { saveError = "Could not save. Please try again." }
                        // Runs after both success and failure, re-enabling the controls.
                        saving = false
                    }
                },
            ) { Text("Save") }
        },
        dismissButton = {
            TextButton(enabled = !saving, onClick = onDismiss) { Text("Cancel") }
        },
    )
}
