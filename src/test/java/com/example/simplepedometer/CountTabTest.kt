/*
 * Tests the count tab end to end through AppDriver. It covers the opening state, the no-sensor
 * case, the foreground service, refused permission, counting from sensor readings, pausing from
 * the app and from the notification, sticky restarts, estimates and the walk panel. Each test
 * makes its own driver, and the @After method closes it. Readings are raw counter values: the
 * first sets a baseline and later ones add their difference. Stored state is checked through the
 * repository's dao.
 */
package com.example.simplepedometer

import android.content.pm.PackageManager
import android.provider.Settings
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CountTabTest {
    private lateinit var screen: AppDriver

    @After fun close() = screen.close()

    /**
     * Reads the stored counter row and fails if there is none.
     */
    private fun counter() = runBlocking { screen.app.repository.dao.counter()!! }

    private fun startCounting() {
        screen.click("Start counting")
        // Counting has begun once the status reads "Counting".
        screen.waitFor { screen.has("Counting") }
    }

    @Test
    fun opensOnTheCountTab() {
        screen = AppDriver()
        // Prints the screen's texts to the test output, which helps when a label changes.
        screen.texts().forEach(::println)
        assertEquals("0", screen.textOf("daily-steps"))
        assertTrue(screen.has("Paused"))
        assertTrue(screen.enabled("Start counting"))
    }

    @Test
    fun withoutAStepSensorCountingCannotStart() {
        screen = AppDriver(sensor = false)
        assertFalse(screen.enabled("Start counting"))
        assertTrue(screen.has("This phone doesn't have a step counter sensor, so Pedometer can't count steps here."))
    }

    @Test
    fun startingRunsTheForegroundServiceOnTheStepSensor() {
        screen = AppDriver()
        startCounting()
        // Starting counting sent a start intent through settle, so the driver now holds the
        // service.
        val service = screen.service!!.get()
        val notification = shadowOf(service).lastForegroundNotification
        // The foreground notification must carry exactly one action, titled Pause.
        assertEquals(R.drawable.ic_steps, notification.smallIcon.resId)
        assertEquals("Pause", notification.actions.single().title)
        assertTrue(shadowOf(screen.sensors).hasListener(service))
        assertTrue(StepService.running.value)
        assertTrue(counter().counting)
    }

    @Test
    fun refusedPermissionShowsTheWayToAppSettings() {
        screen = AppDriver(granted = emptyArray())
        screen.click("Start counting")
        // The permission request is answered by hand, with every requested permission reported as
        // denied.
        screen.scenario.onActivity { activity ->
            val request = shadowOf(activity).lastRequestedPermission
            activity.onRequestPermissionsResult(
                request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED },
            )
        }
        screen.waitFor { screen.has("Physical activity permission lets Pedometer read your phone's step count. Enable it in App settings.") }
        // No service may start while permission is refused.
        assertTrue(screen.service == null)
        screen.click("Open app settings")
        // Open app settings must launch the system's app details screen.
        screen.scenario.onActivity { activity ->
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        }
    }

    @Test
    fun sensorEventsAddToTodaysTotal() {
        screen = AppDriver()
        startCounting()
        // 1000 sets the baseline and 1042 adds 42 to today.
        screen.step(1000f)
        screen.step(1042f)
        screen.waitFor { screen.textOf("daily-steps") == "42" }
        assertEquals(42L, counter().steps)
    }

    @Test
    fun pausesFromTheButton() {
        screen = AppDriver()
        startCounting()
        screen.click("Pause counting")
        screen.waitFor { screen.has("Paused") && screen.has("Start counting") }
        assertFalse(counter().counting)
        // Pausing must also unregister the service from the sensor.
        assertFalse(shadowOf(screen.sensors).hasListener(screen.service!!.get()))
    }

    @Test
    fun pausesFromTheNotification() {
        screen = AppDriver()
        startCounting()
        // The notification's Pause intent is taken from its PendingIntent and delivered to the
        // service, as the system would.
        val pause = shadowOf(screen.service!!.get()).lastForegroundNotification.actions.single().actionIntent
        screen.deliver(shadowOf(pause).savedIntent)
        screen.waitFor { screen.has("Paused") }
        assertFalse(counter().counting)
    }

    @Test
    fun stickyRestartResumesOnlyWhenCountingWasOn() {
        screen = AppDriver()
        startCounting()
        // The system kills the service and restarts it with no intent.
        screen.service!!.destroy()
        // Clearing the controller after destroying it makes the next deliver build a new service.
        // The null intent is what a sticky restart receives.
        screen.service = null
        screen.deliver(null)
        screen.waitFor { StepService.running.value }
        // With counting stored as on, the restarted service listens to the sensor again.
        assertTrue(shadowOf(screen.sensors).hasListener(screen.service!!.get()))
        screen.click("Pause counting")
        screen.waitFor { !counter().counting }
        screen.service!!.destroy()
        screen.service = null
        screen.deliver(null)
        // With counting stored as off, the restarted service stops itself and leaves the running
        // flag off.
        screen.waitFor { shadowOf(screen.service!!.get()).isStoppedBySelf }
        assertFalse(StepService.running.value)
    }

    @Test
    fun showsDistanceAndAsksForWeightForCalories() {
        screen = AppDriver()
        startCounting()
        screen.step(1000f)
        // 1000 to 3000 gives 2,000 steps, shown with a grouping separator.
        screen.step(3000f)
        screen.waitFor { screen.textOf("daily-steps") == "2,000" }
        assertEquals(milesText(2_000, EstimateSettings()), screen.textOf("daily-miles"))
        // With no weight set, calories show a dash and a button asks for a weight.
        assertEquals("—", screen.textOf("daily-calories"))
        screen.click("Add weight for calories")
        assertTrue(screen.has("Your weight"))
    }

    @Test
    fun walkStartsPausesResumesAndFinishesFromThePanel() {
        screen = AppDriver()
        // Starting a walk also starts counting.
        screen.click("Start walk")
        // Both the walk's pause button and the counting status must appear.
        screen.waitFor { screen.has("Pause walk") && screen.has("Counting") }
        screen.step(1000f)
        screen.step(1020f)
        screen.waitFor { screen.textOf("walk-steps") == "20 steps" }
        // Advancing the main looper 65 seconds moves the test clock, so the walk time should start
        // with 1:0.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(65))
        screen.settle()
        assertTrue(screen.textOf("walk-time"), screen.textOf("walk-time").startsWith("1:0"))
        screen.click("Pause walk")
        screen.waitFor { screen.has("Resume walk") }
        // The 30 steps from 1020 to 1050 happen during the pause and are left out of the walk.
        screen.step(1050f)
        screen.click("Resume walk")
        screen.waitFor { screen.has("Pause walk") }
        screen.step(1060f)
        // The walk has 20 + 10 steps, with 1050 as the baseline after resuming. The day keeps all
        // 60 steps from 1000 to 1060.
        screen.waitFor { screen.textOf("walk-steps") == "30 steps" }
        assertEquals("60", screen.textOf("daily-steps"))
        screen.click("Finish walk")
        // The snackbar gives the duration, then the step count.
        screen.waitFor { screen.texts().any { it.startsWith("Walk saved · 1:0") && it.endsWith(" · 30 steps") } }
        assertTrue(screen.has("Start walk"))
    }
}
