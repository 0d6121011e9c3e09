/*
 * Finds Compose semantics nodes across the activity and any open dialog so tests can read and
 * press them by text or tag. Every action ends in settle. settle advances the main looper, passes
 * queued service starts to one reused StepService through deliver, and sleeps briefly. waitFor
 * repeats settle until a condition holds. Tests also read the app's database directly and must
 * call close at the end.
 */
package com.example.simplepedometer

import android.Manifest
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor

/**
 * Drives MainActivity as a user would, through the semantics of its Compose views, on the app's own
 * dispatchers: it idles the main looper, waits for Room's threads, and hands the services that
 * the app starts to one StepService, as the system does.
 */
class AppDriver(sensor: Boolean = true, vararg granted: String = PERMISSIONS) {
    val app = ApplicationProvider.getApplicationContext<PedometerApp>()
    val sensors = app.getSystemService(SensorManager::class.java)!!
    /**
     * Stays null until the first started service arrives. Tests set it back to null so that
     * deliver builds a fresh service, as after the system kills one.
     */
    var service: ServiceController<StepService>? = null
    /**
     * Each onStartCommand gets the next start id, counting from 1.
     */
    private var startId = 0
    val scenario: ActivityScenario<MainActivity>

    init {
        // running is read through the StepService class rather than an instance, so it is reset
        // here in case an earlier test left it on.
        StepService.running.value = false
        // Without this sensor the app finds no step counter, which is what the no-sensor test
        // needs.
        if (sensor) shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER))
        shadowOf(app).grantPermissions(*granted)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Launch counts as done once the count screen's "steps today" text shows.
        waitFor { has("steps today") }
    }

    private fun roots(): List<SemanticsNode> {
        val views = mutableListOf<View>()
        scenario.onActivity { views += it.window.decorView }
        // A showing dialog has its own window, so its decor view is searched too; only the latest
        // dialog is checked.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { views += it.window!!.decorView }
        // Searches the view tree depth first for Compose roots, which expose their semantics
        // owner.
        fun compose(view: View): List<ViewRootForTest> = when (view) {
            is ViewRootForTest -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { compose(view.getChildAt(it)) }
            else -> emptyList()
        }
        return views.flatMap(::compose).map { it.semanticsOwner.rootSemanticsNode }
    }

    fun nodes(): List<SemanticsNode> {
        // Lists every node, each parent before its children.
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::all)
        return roots().flatMap(::all)
    }

    /**
     * Combines displayed text with an editable field's current value, so a field can be found by
     * what was typed into it.
     */
    private fun SemanticsNode.texts() =
        (config.getOrNull(SemanticsProperties.Text).orEmpty() + listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)))
            .map { it.text }

    fun texts(): List<String> = nodes().flatMap { it.texts() }
    fun has(text: String) = text in texts()
    /**
     * The failure lists the whole screen's text so a missing label is easy to spot.
     */
    fun node(text: String) = nodes().firstOrNull { text in it.texts() } ?: throw AssertionError("No \"$text\" in ${texts()}")
    /**
     * Throws NoSuchElementException when no node has the tag.
     */
    fun tagged(tag: String) = nodes().first { it.config.getOrNull(SemanticsProperties.TestTag) == tag }
    fun enabled(text: String) = SemanticsProperties.Disabled !in node(text).config
    /**
     * Joins the texts with ", ": a field labelled "Weight in kg" holding 70 reads "Weight in kg,
     * 70".
     */
    fun textOf(tag: String) = tagged(tag).texts().joinToString()

    fun click(text: String) = click(node(text))
    fun clickTag(tag: String) = click(tagged(tag))
    private fun click(node: SemanticsNode) {
        // Calls the click action directly instead of sending a touch event, then settles so its
        // effects appear.
        node.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    fun type(tag: String, text: String) {
        tagged(tag).config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        settle()
    }

    /** Runs the main looper a few frames and hands started services to StepService. */
    fun settle(frames: Int = 5) = repeat(frames) {
        // Each frame moves the paused main looper on by 16 ms, so delayed posts and frame
        // callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        while (true) {
            // Services started during this frame are passed on one at a time until none are left
            // in the queue.
            val intent = shadowOf(app).nextStartedService ?: break
            deliver(intent)
        }
        // The short sleep gives Room's background threads time to finish before the next frame.
        Thread.sleep(5)
    }

    fun deliver(intent: Intent?) {
        // The service is built and created once and then reused, so later intents reach the same
        // instance, as repeat starts would.
        val controller = service ?: Robolectric.buildService(StepService::class.java, intent).create().also { service = it }
        // When a test passes null, this acts like the system restarting a sticky service.
        controller.get().onStartCommand(intent, 0, ++startId)
        settle(1)
    }

    fun waitFor(condition: () -> Boolean) {
        // Gives up after 30 seconds of real time and reports what the screen shows.
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            assertTrue("Timed out; the screen shows ${texts()}", System.currentTimeMillis() < end)
            settle(1)
        }
    }

    /** A step-counter reading newer than anything before it. */
    fun step(value: Float) {
        // The event goes straight to the registered listeners, timestamped one nanosecond past the
        // current elapsed realtime.
        val sensor = sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)!!
        shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(value))
                .setTimestamp(SystemClock.elapsedRealtimeNanos() + 1).build(),
        )
        settle()
    }

    fun close() {
        // Shuts down in reverse order of setup: the activity, then the service, the shared running
        // flag and the database.
        scenario.close()
        service?.destroy()
        StepService.running.value = false
        app.database.close()
    }

    companion object {
        /**
         * Both permissions are granted unless a test passes its own list, such as an empty one to
         * test refusal.
         */
        val PERMISSIONS = arrayOf(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.POST_NOTIFICATIONS)
    }
}
