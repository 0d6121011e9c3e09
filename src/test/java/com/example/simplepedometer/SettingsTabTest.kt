/*
 * Tests the settings tab through AppDriver and checks what it saves in the app's estimate settings
 * and database. It covers weight, step length, turning history off, deleting all data, privacy
 * text and the version line. settings and dao are getters, so each read sees current values. Tests
 * wait for screen text or stored rows before asserting, because a save may not have finished when
 * the click returns.
 */
package com.example.simplepedometer

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class SettingsTabTest {
    private lateinit var screen: AppDriver
    private val settings get() = screen.app.estimates.settings.value
    private val dao get() = screen.app.repository.dao

    @After fun close() = screen.close()

    private fun openSettings() {
        screen = AppDriver()
        screen.click("Settings")
        // "Danger zone" shows only on the settings tab, so its presence means the tab has opened.
        screen.waitFor { screen.has("Danger zone") }
    }

    /**
     * Readings of 1000 then 1100 count 100 steps today.
     */
    private fun countHundredSteps() {
        screen.click("Start counting")
        screen.waitFor { screen.has("Counting") }
        screen.step(1000f)
        screen.step(1100f)
        screen.waitFor { screen.textOf("daily-steps") == "100" }
    }

    @Test
    fun editsAndRemovesWeight() {
        openSettings()
        assertTrue(screen.has("Not set"))
        screen.clickTag("edit-weight")
        // 154 typed in pounds is converted when the unit switches to kg, and the field then shows
        // the converted value.
        screen.type("estimate-input", "154")
        screen.click("kg")
        assertEquals("Weight in kg, ${(154 * WeightUnit.LB.kilograms).decimalInput()}", screen.textOf("estimate-input"))
        // 1001 kg is outside the 1 to 1000 kg range, so an error shows and Save is disabled.
        screen.type("estimate-input", "1001")
        assertTrue(screen.has("Enter ${1.0.decimalInput()} to ${1000.0.decimalInput()} kg."))
        assertFalse(screen.enabled("Save"))
        screen.type("estimate-input", "70")
        screen.click("Save")
        screen.waitFor { screen.has("70 kg") && !screen.has("Save") }
        assertEquals(70.0, settings.weightKg!!, 1e-9)
        assertEquals(WeightUnit.KG, settings.weightUnit)
        screen.clickTag("edit-weight")
        // Saving an empty field removes the weight.
        screen.type("estimate-input", "")
        screen.click("Save")
        screen.waitFor { screen.has("Not set") }
        assertNull(settings.weightKg)
    }

    @Test
    fun savesStepLengthInCentimeters() {
        openSettings()
        screen.clickTag("edit-step-length")
        screen.click("cm")
        // 80 cm is saved as 0.8 meters, and cm is kept as the unit.
        screen.type("estimate-input", "80")
        screen.click("Save")
        screen.waitFor { screen.has("80 cm") }
        assertEquals(0.8, settings.stepMeters, 1e-9)
        assertEquals(LengthUnit.CENTIMETERS, settings.lengthUnit)
    }

    @Test
    @Config(qualifiers = "ar")
    fun stepLengthTextReadsBackWhereTheLocaleHasOtherDigits() {
        // Under a locale with other digits, the field must still read 76.2 and save as 0.762 m, so
        // the number shown must parse back correctly.
        screen = AppDriver()
        screen.click("Settings")
        screen.clickTag("edit-step-length")
        screen.click("cm")
        assertEquals("Step length in cm, 76.2", screen.textOf("estimate-input"))
        screen.click("Save")
        screen.waitFor { screen.has("76.2 cm") }
        assertEquals(0.762, settings.stepMeters, 1e-9)
    }

    @Test
    fun historyOffSavesNoDaysOrWalks() {
        openSettings()
        screen.clickTag("keep-history")
        // Waits until the history setting is saved before counting.
        screen.waitFor { runBlocking { dao.counter() }?.keepHistory == false }
        screen.click("Count")
        countHundredSteps()
        // With history off, the 100 steps leave no day row.
        assertTrue(runBlocking { dao.history() }.isEmpty())
        screen.click("Start walk")
        screen.waitFor { screen.has("Finish walk") }
        screen.click("Finish walk")
        // A finished walk is reported as not saved, and no walk row is stored.
        screen.waitFor { screen.texts().any { it.startsWith("Walk finished (not saved) · ") } }
        assertTrue(runBlocking { dao.walks() }.isEmpty())
    }

    @Test
    fun deletesAllData() {
        screen = AppDriver()
        countHundredSteps()
        // One day row of 100 steps exists before the deletion.
        assertEquals(100L, runBlocking { dao.history() }.single().steps)
        screen.click("Settings")
        screen.click("Delete all data")
        screen.waitFor { screen.has("Delete all data?") }
        screen.click("Delete")
        screen.waitFor { screen.has("Deleted all data.") }
        assertTrue(runBlocking { dao.history() }.isEmpty())
        // Deleting all data clears the history and resets the counter row to 0 steps; the row
        // itself stays.
        assertEquals(0L, runBlocking { dao.counter() }!!.steps)
    }

    @Test
    fun showsAndHidesPrivacyDetails() {
        openSettings()
        // The privacy text is matched by how it starts.
        val privacy = { screen.texts().any { it.startsWith("Your steps, walks and settings stay on this phone.") } }
        assertFalse(privacy())
        screen.click("Show privacy details")
        screen.waitFor { privacy() }
        screen.click("Hide privacy details")
        screen.waitFor { !privacy() && screen.has("Show privacy details") }
    }

    @Test
    fun showsBuildInfo() {
        openSettings()
        // The version line must match BuildConfig's name and code.
        assertTrue(screen.has("Version ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})"))
    }
}
