/*
 * Pauses the current walk by delegating to the repository's pauseWalk.
 */
package com.example.simplepedometer

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.pauseWalkEffect(
    repository: StepRepository
) {
    repository.pauseWalk()
}
