/*
 * Builds app-wide objects lazily; the repository shares the Room database and gets a lambda that
 * builds a fresh tracking moment on each call.
 */
package com.example.simplepedometer

import android.app.Application
import androidx.room.Room

class PedometerApp : Application() {
    val repository by lazy { StepRepository(database) { trackingMoment(this) } }
    internal val estimates by lazy { EstimatePreferences(this) }
    internal val database by lazy {
        Room.databaseBuilder(this, StepDatabase::class.java, "steps.db").build()
    }
}
