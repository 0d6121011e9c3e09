/*
 * Renders a full-width button in a lazy list item that toggles step counting: while counting runs
 * it calls the pause callback, otherwise it passes the StepService start action to the caller. The
 * button is disabled until the sensor exists and a stored counter has loaded.
 */
package com.example.simplepedometer

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ControlsItem(
    private val sensorAvailable: Boolean,
    private val running: State<Boolean>,
    private val onPauseCounting: () -> Unit,
    private val onStartAction: (String) -> Unit,
    private val stored: State<StoredCounter?>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Both conditions must hold, so a null stored counter keeps the button disabled even when
        // the sensor is available.
        val canStart = sensorAvailable && stored.value != null
        val controlModifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)

        Button(
            onClick = {
                if (running.value) {
                    onPauseCounting()
                } else {
                    onStartAction(StepService.START)
                }
            },
            modifier = controlModifier,
            enabled = canStart
        ) {
            Text(
                text = if (running.value) "Pause counting" else "Start counting",
                fontSize = 18.sp
            )
        }
    }
}
