/*
 * Feeds today's step count and the estimate settings to EstimateTotals in a lazy list item, and
 * opens weight editing by setting editEstimate to WEIGHT.
 */
package com.example.simplepedometer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class EstimateItem(
    private val stored: State<StoredCounter?>,
    private val now: MutableState<TrackingMoment>,
    private val estimates: State<EstimateSettings>,
    private val editEstimate: MutableState<EditEstimate?>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        EstimateTotals(
            steps = if (stored.value != null && stored.value?.day == now.value.day) {
                stored.value?.steps ?: 0L
            } else {
                0L
            },
            settings = estimates.value,
            onAddWeight = { editEstimate.value = EditEstimate.WEIGHT }
        )
    }
}
