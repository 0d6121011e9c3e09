/*
 * Defines the app's two accent colors and wraps content in a Material dark scheme that uses them
 * as primary and secondary, with the same navy for both background and surface.
 */
package com.example.simplepedometer

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val CobaltLine = Color(0xFF2F5BD3)
val MutedCyan = Color(0xFF7FB8C4)

/** Dark scheme: white title and light text on a deep navy background. */
@Composable
fun PedometerTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = MutedCyan,
            secondary = CobaltLine,
            background = Color(0xFF0E1525),
            surface = Color(0xFF0E1525),
        ),
        content = content,
    )
}
