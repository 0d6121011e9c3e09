/*
 * Supplies the settings tab's pieces: section headings, the history switch, privacy text with its
 * toggle, the delete actions and the version line. Only the history switch writes data itself,
 * through the repository in the caller's coroutine scope. The delete buttons pass a Deletion
 * request up to the caller, which decides how to confirm it.
 */
package com.example.simplepedometer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun SettingsGroup(title: String) {
    Text(title, style = MaterialTheme.typography.titleMedium, color = MutedCyan)
}

@Composable
internal fun StoredDataActions(scope: CoroutineScope, repository: StepRepository, stored: StoredCounter) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text("Keep step history", fontWeight = FontWeight.SemiBold)
            Text("When off, no day totals or walks are saved.", style = MaterialTheme.typography.bodySmall)
        }
        // The switch shows the stored value and does not flip by itself. It changes only after
        // setHistory has saved and a new StoredCounter arrives.
        Switch(
            checked = stored.keepHistory,
            onCheckedChange = { keep -> scope.launch { repository.setHistory(keep) } },
            modifier = Modifier.testTag("keep-history"),
        )
    }
}

@Composable
internal fun PrivacyPolicyLink() {
    // Draws only the Privacy heading text; nothing here is clickable.
    Text("Privacy", style = MaterialTheme.typography.titleMedium)
}

@Composable
internal fun PrivacyCopy() {
    Text("Your steps, walks and settings stay on this phone. Pedometer has no account and sends nothing anywhere.")
}

@Composable
internal fun PrivacyToggle(showPrivacy: Boolean, onChange: (Boolean) -> Unit) {
    // The caller owns showPrivacy. The button asks for the opposite value, and the label follows
    // the current one.
    TextButton(onClick = { onChange(!showPrivacy) }) {
        Text(if (showPrivacy) "Hide privacy details" else "Show privacy details")
    }
}

@Composable
internal fun DangerActions(stored: StoredCounter, onDelete: (Deletion) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Both ends of the range start at the stored current day, which gives a single-day range
        // that the dialog lets the user change.
        OutlinedButton(onClick = { onDelete(Deletion.Dates(stored.day, stored.day)) }, modifier = Modifier.fillMaxWidth()) {
            Text("Delete dates")
        }
        // Deleting all data is shown in the error color, but here it is still only a request
        // passed to onDelete.
        Button(
            onClick = { onDelete(Deletion.All) },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
        ) { Text("Delete all data") }
    }
}

@Composable
internal fun BuildInfo() {
    // The name and code come from the generated BuildConfig, so the line describes the build that
    // is running.
    Text("Version ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})", style = MaterialTheme.typography.bodySmall, color = MutedCyan)
}
