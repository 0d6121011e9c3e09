/*
 * Validated walking-estimate inputs with step-based distance, mile and calorie conversions.
 */
package com.example.simplepedometer

data class EstimateSettings(
    val weightKg: Double? = null,
    val weightUnit: WeightUnit = WeightUnit.LB,
    val stepMeters: Double = DEFAULT_STEP_METERS,
    val lengthUnit: LengthUnit = LengthUnit.INCHES
) {
    init {
        require(weightKg == null || (weightKg.isFinite() && weightKg in 1.0..1_000.0))
        require(stepMeters.isFinite() && stepMeters in 0.1..2.5)
    }

    /**
     * Negative step counts are clamped to zero.
     */
    fun distanceMeters(steps: Long): Double = steps.coerceAtLeast(0L) * stepMeters
    fun miles(steps: Long): Double = distanceMeters(steps) / 1_609.344
    /**
     * Null without a weight; 70 kg and 1,000 steps of 0.762 m give 0.5 × 70 × 762 / 1000 = 26.67
     * kcal.
     */
    fun walkingKcal(steps: Long): Double? = weightKg?.let { 0.5 * it * distanceMeters(steps) / 1_000.0 }

    companion object {
        const val DEFAULT_STEP_METERS = 0.762
    }
}
