/*
 * Pairs a finished walk with a flag telling whether it was saved.
 */
package com.example.simplepedometer

data class FinishedWalk(
    val walk: SavedWalk,
    val saved: Boolean,
)
