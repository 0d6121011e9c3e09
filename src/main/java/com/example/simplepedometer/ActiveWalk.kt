/*
 * Holds a WalkState alongside an Int that defaults to 1.
 */
package com.example.simplepedometer

data class ActiveWalk(val singleton: Int = 1, val walk: WalkState)
