/*
 * Row of the walks table; history range deletions match its lastDay against the deleted days.
 */
package com.example.simplepedometer

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "walks")
data class SavedWalk(
    @PrimaryKey val id: String,
    val startedAtMillis: Long,
    val finishedAtMillis: Long,
    val firstDay: Long,
    val lastDay: Long,
    val steps: Long,
    val durationMillis: Long,
)
