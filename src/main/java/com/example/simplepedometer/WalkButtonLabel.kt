package com.example.simplepedometer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Label of the outlined pause/resume button on a walk card.
@Composable
fun RowScope.WalkButtonLabel(walking: Boolean) {
    // An active walk offers pause; otherwise resume is offered.
    Text(if (walking) "Pause walk" else "Resume walk")
}
