/*
 * A viewer is exactly one of Self, Received with a creator email string, or ManagedStudent with a
 * Long student id.
 */
package com.prinetro.fununialibrary.ui

sealed class RoutineViewer {
    data object Self : RoutineViewer()
    data class Received(val creatorEmail: String) : RoutineViewer()
    data class ManagedStudent(val studentId: Long) : RoutineViewer()
}
