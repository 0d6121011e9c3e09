/*
 * Shows the Compose screen with the app-wide repository and whether the device has a step counter.
 * Once activity-recognition permission is confirmed, it starts the step service with a remembered
 * action. Refusals, whether from the permission prompt or from Android when starting the service,
 * become text in repository.issue instead of exceptions.
 */
package com.example.simplepedometer

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.core.content.ContextCompat

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val repository = (application as PedometerApp).repository
        // sensorAvailable is false when the device has no step counter sensor.
        val sensorAvailable = getSystemService(SensorManager::class.java)!!
            .getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null
        setContent {
            // Saveable, so the action chosen before the permission prompt survives recreation and
            // is the one the callback starts.
            val wantedAction = rememberSaveable { mutableStateOf(StepService.START) }
            val permission = rememberLauncherForActivityResult(
                ActivityResultContracts.RequestMultiplePermissions(),
            ) {
                // Checks the current grant instead of the result map, so only activity recognition
                // decides whether counting starts.
                if (ContextCompat.checkSelfPermission(
                        this, Manifest.permission.ACTIVITY_RECOGNITION
                    ) == PackageManager.PERMISSION_GRANTED
                ) startCounting(this, repository, wantedAction.value)
                else repository.issue.value = "Physical activity permission lets Pedometer read your phone's step count. Enable it in App settings."
            }
            PedometerTheme {
                MainScreen(repository, sensorAvailable, wantedAction, this, permission)
            }
        }
    }

    private fun startCounting(activity: MainActivity, repository: StepRepository, action: String) {
        try {
            ContextCompat.startForegroundService(
                activity,
                Intent(activity, StepService::class.java).setAction(action),
            )
        } catch (e: IllegalStateException) {
            repository.issue.value = "Counting couldn't start. Keep the app open and try again."
        } catch (e: SecurityException) {
            repository.issue.value = "Allow Physical activity in your phone's app settings, then try again."
        }
    }
}
