package com.example.simplepedometer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CountTabTest {
    private lateinit var screen: AppDriver

    @After fun close() = screen.close()

    @Test
    fun opensOnTheCountTab() {
        screen = AppDriver()
        screen.texts().forEach(::println)
        assertEquals("0", screen.textOf("daily-steps"))
        assertTrue(screen.has("Paused"))
        assertTrue(screen.enabled("Start counting"))
    }

    @Test
    fun countsStepsFromTheSensor() {
        screen = AppDriver()
        screen.click("Start counting")
        screen.waitFor { screen.has("Counting") }
        screen.step(1000f)
        screen.step(1042f)
        screen.waitFor { screen.textOf("daily-steps") == "42" }
    }
}
