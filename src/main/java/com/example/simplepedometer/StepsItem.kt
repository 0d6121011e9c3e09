/*
 * Shows a centered column in a lazy list item with today's step count in large text, a fixed
 * label, and a Counting or Paused status taken from running. The count comes from the stored
 * counter only when its day matches the current tracking moment.
 */
package com.example.simplepedometer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class StepsItem(
    private val stored: State<StoredCounter?>,
    private val now: MutableState<TrackingMoment>,
    private val running: State<Boolean>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // A null counter, or one whose day differs from now.value.day, yields 0, so a count
            // saved on an earlier day is never shown as today's.
            val stepsToday = if (
                stored.value != null && stored.value?.day == now.value.day
            ) {
                stored.value?.steps ?: 0L
            } else {
                0L
            }
            Text(
                text = stepsToday.number(),
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("daily-steps"),
                fontSize = 64.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )
            Text(
                text = "steps today",
                style = MaterialTheme.typography.titleLarge
            )
            // This reflects only running, so it reads Paused whenever counting is not active,
            // including when it cannot start at all.
            Text(
                text = if (running.value) "Counting" else "Paused",
                color = MaterialTheme.colorScheme.primary
            )
        }
    }
}
