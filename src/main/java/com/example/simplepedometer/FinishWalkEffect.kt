/*
 * Finishes the current walk through the repository and, when a finished walk comes back, shows a
 * snackbar with whether it was saved, its duration and step count.
 */
package com.example.simplepedometer

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.finishWalkEffect(
    repository: StepRepository,
    snackbar: SnackbarHostState
) {
    repository.finishWalk()?.let { finished ->
        val outcome = if (finished.saved) "Walk saved" else "Walk finished (not saved)"
        snackbar.showSnackbar(
            "$outcome · ${finished.walk.durationMillis.durationText()} · " +
                "${finished.walk.steps.number()} steps"
        )
    }
}
