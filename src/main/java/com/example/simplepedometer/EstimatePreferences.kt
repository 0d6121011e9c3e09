/*
 * Loads walking-estimate settings from a private SharedPreferences file once, at construction, and
 * publishes them through a StateFlow. read() decodes doubles stored as raw long bits. It replaces
 * missing or out-of-range values with null or defaults, so the EstimateSettings constructor's
 * require checks pass for anything read back. save() writes on the IO dispatcher and updates the
 * flow only after commit() succeeds; otherwise it throws IllegalStateException.
 */
package com.example.simplepedometer

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Published settings follow only a successful SharedPreferences commit.
 */
internal class EstimatePreferences(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences(
        "walking-estimates",
        Context.MODE_PRIVATE
    )
    /**
     * Declared after preferences because property initializers run in order, and read() needs
     * preferences already set.
     */
    private val mutable = MutableStateFlow(read())
    val settings: StateFlow<EstimateSettings> = mutable.asStateFlow()

    private fun read(): EstimateSettings {
        val weight = if (preferences.contains(KEY_WEIGHT_KG)) {
            Double.fromBits(preferences.getLong(KEY_WEIGHT_KG, 0L))
        } else {
            null
        }
        val stepMeters = Double.fromBits(
            preferences.getLong(KEY_STEP_METERS, EstimateSettings.DEFAULT_STEP_METERS.toBits())
        )
        // An out-of-range weight becomes null and an out-of-range step falls back to 0.762, so a
        // stored 3.0 m step reads back as the default.
        return EstimateSettings(
            weightKg = weight?.takeIf { it.isFinite() && it in 1.0..1_000.0 },
            weightUnit = WeightUnit.entries.firstOrNull {
                it.name == preferences.getString(KEY_WEIGHT_UNIT, null)
            } ?: WeightUnit.LB,
            stepMeters = stepMeters.takeIf { it.isFinite() && it in 0.1..2.5 }
                ?: EstimateSettings.DEFAULT_STEP_METERS,
            lengthUnit = LengthUnit.entries.firstOrNull {
                it.name == preferences.getString(KEY_LENGTH_UNIT, null)
            } ?: LengthUnit.INCHES
        )
    }

    suspend fun save(value: EstimateSettings) = withContext(Dispatchers.IO) {
        val editor = preferences.edit()
            .putString(KEY_WEIGHT_UNIT, value.weightUnit.name)
            .putLong(KEY_STEP_METERS, value.stepMeters.toBits())
            .putString(KEY_LENGTH_UNIT, value.lengthUnit.name)
        if (value.weightKg == null) editor.remove(KEY_WEIGHT_KG)
        else editor.putLong(KEY_WEIGHT_KG, value.weightKg.toBits())
        // commit() blocks and returns false on failure; check then throws, leaving the flow on its
        // previous value.
        check(editor.commit()) { "Your settings couldn't be saved. Try again." }
        mutable.value = value
    }

    private companion object {
        const val KEY_WEIGHT_KG = "weight-kg"
        const val KEY_WEIGHT_UNIT = "weight-unit"
        const val KEY_STEP_METERS = "step-meters"
        const val KEY_LENGTH_UNIT = "length-unit"
    }
}
