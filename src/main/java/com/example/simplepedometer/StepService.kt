/*
 * Runs a foreground service that reads the device's step counter sensor and passes each reading to
 * the app repository. Every piece of work goes into one unlimited channel as a suspend lambda. A
 * single main-thread coroutine runs those lambdas in order, so pause requests, sensor samples,
 * start-ups and the 30-second day refresh never overlap. onCreate must run first to start that
 * consumer and the notification channel. After that, onStartCommand checks permission, the sensor
 * and foreground start, then queues the actual registration. The companion's running flow and the
 * starting flag record the counting state shared by these paths.
 */
package com.example.simplepedometer

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow

class StepService : Service(), SensorEventListener {
    /**
     * This is a getter, so it casts the application on every access; the application must be a
     * PedometerApp.
     */
    private val repository get() = (application as PedometerApp).repository
    private val sensors by lazy { getSystemService(SensorManager::class.java)!! }
    /**
     * With Main.immediate, queued commands run on the main thread. SupervisorJob keeps a failing
     * child from cancelling the other children.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    // Work is queued here and run one command at a time, in order.
    private val commands = Channel<suspend () -> Unit>(Channel.UNLIMITED)
    /**
     * This is true from an accepted start request until the queued command registers the sensor.
     * Further intents in that window only apply their walk action.
     */
    private var starting = false
    private var ticker: Job? = null

    override fun onCreate() {
        super.onCreate()
        scope.launch {
            // The loop ends once commands is closed in onDestroy.
            for (command in commands) {
                try {
                    command()
                } catch (error: CancellationException) {
                    throw error
                } catch (_: Exception) {
                    // Any other exception stores a message and stops counting. The loop itself
                    // keeps running.
                    repository.issue.value = "Counting stopped. Please reopen the app and try again."
                    stopCounting()
                }
            }
        }
        // The channel must exist before startForeground posts the notification in onStartCommand.
        getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
            NotificationChannel(CHANNEL, "Step counting", NotificationManager.IMPORTANCE_LOW).apply {
                description = "Shown while Pedometer counts your steps."
                setSound(null, null)
                enableVibration(false)
            }
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Pause is queued behind earlier commands, so samples already queued are recorded before
        // repository.pause.
        if (intent?.action == PAUSE) {
            commands.trySend {
                repository.pause()
                stopCounting()
            }
            return START_NOT_STICKY
        }
        if (running.value || starting) {
            commands.trySend { walkAction(intent?.action) }
            return START_STICKY
        }
        // This is set before the checks; every fail path resets it through stopCounting.
        starting = true
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION) !=
            PackageManager.PERMISSION_GRANTED
        ) return fail("Allow Physical activity in your phone's app settings, then try again.")
        val sensor = sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
            ?: return fail("This phone doesn't provide a step counter sensor.")
        try {
            // The service is promoted before any queued work runs. The health type is passed on
            // API 34 and above; 0 is passed below that.
            ServiceCompat.startForeground(
                this, NOTIFICATION, notification(),
                if (Build.VERSION.SDK_INT >= 34) ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH else 0,
            )
        } catch (_: SecurityException) {
            return fail("Counting couldn't start. Check Physical activity permission and try again.")
        }
        commands.trySend {
            // A null intent means the system restarted the sticky service. If the repository no
            // longer wants counting, the service just stops.
            if (intent == null && !repository.wantsCounting()) return@trySend stopCounting()
            // Only an explicit request calls repository.start; a restart resumes without it.
            if (intent != null) repository.start()
            if (!sensors.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)) {
                repository.pause()
                // The Int returned by fail is unused here, because the start command has already
                // returned.
                fail("The step sensor couldn't start. Please try again.")
                return@trySend
            }
            starting = false
            running.value = true
            repository.issue.value = null
            walkAction(intent?.action)
            // The ticker queues refreshDay instead of calling it, so it stays ordered with
            // samples. send never suspends on an unlimited channel.
            ticker = scope.launch {
                while (isActive) {
                    commands.send { repository.refreshDay() }
                    delay(30_000)
                }
            }
        }
        return START_STICKY
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Checking running drops events that arrive after stopCounting.
        if (event.sensor.type == Sensor.TYPE_STEP_COUNTER && running.value) {
            val value = event.values[0].toLong()
            val timestamp = event.timestamp
            // The boot count is read at event time and is -1 when the setting is absent.
            val boot = Settings.Global.getInt(contentResolver, Settings.Global.BOOT_COUNT, -1)
            commands.trySend { repository.sample(value, boot, timestamp) }
        }
    }

    /**
     * Any other action, including null and START, leaves the walk unchanged.
     */
    private suspend fun walkAction(action: String?) {
        when (action) {
            START_WALK -> repository.startWalk()
            RESUME_WALK -> repository.resumeWalk()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

    private fun notification(): Notification {
        // Request codes 0 and 1 keep the open and pause PendingIntents distinct.
        val open = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val pause = PendingIntent.getService(
            this, 1, Intent(this, StepService::class.java).setAction(PAUSE),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        return NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_steps)
            .setContentTitle("Counting your steps")
            .setContentText("Tap to see today's total.")
            .setContentIntent(open)
            .setOngoing(true)
            .setSilent(true)
            .setOnlyAlertOnce(true)
            .addAction(0, "Pause", pause)
            .build()
    }

    /**
     * It returns START_NOT_STICKY so onStartCommand can return it directly.
     */
    private fun fail(message: String): Int {
        repository.issue.value = message
        stopCounting()
        return START_NOT_STICKY
    }

    private fun stopCounting() {
        sensors.unregisterListener(this)
        running.value = false
        starting = false
        // Cancelling the ticker stops further refreshDay commands from being queued. stopSelf then
        // leads to onDestroy.
        ticker?.cancel()
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    override fun onDestroy() {
        sensors.unregisterListener(this)
        running.value = false
        // Closing the channel and then cancelling the scope stops the consumer, so commands still
        // queued may never run.
        commands.close()
        scope.cancel()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        const val START = "com.example.simplepedometer.START"
        const val PAUSE = "com.example.simplepedometer.PAUSE"
        const val START_WALK = "com.example.simplepedometer.START_WALK"
        const val RESUME_WALK = "com.example.simplepedometer.RESUME_WALK"
        /**
         * This flow lives in the companion, so the state is readable outside the service instance.
         */
        val running = MutableStateFlow(false)
        private const val CHANNEL = "step_counting"
        private const val NOTIFICATION = 1
    }
}
