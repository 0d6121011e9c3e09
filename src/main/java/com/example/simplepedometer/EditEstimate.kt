/*
 * Two constants choosing between the weight and step-length estimate inputs.
 */
package com.example.simplepedometer

enum class EditEstimate {
    WEIGHT,
    STEP_LENGTH
}
