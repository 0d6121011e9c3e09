/*
 * Closed set of deletion targets: a first-to-last range, everything, or one SavedWalk.
 */
package com.example.simplepedometer

internal sealed interface Deletion {
    data class Dates(val first: Long, val last: Long) : Deletion
    data object All : Deletion
    data class Walk(val walk: SavedWalk) : Deletion
}
