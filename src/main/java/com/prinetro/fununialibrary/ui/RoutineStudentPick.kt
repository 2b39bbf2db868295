/*
 * Wraps one student as a no-argument callback that reports RoutineViewer.ManagedStudent with that
 * student's id to onPick.
 */
package com.prinetro.fununialibrary.ui

import com.prinetro.fununialibrary.data.RoutineStudentEntity

private class RoutineStudentPick(
    private val onPick: (RoutineViewer) -> Unit,
    private val student: RoutineStudentEntity,
) : () -> Unit {

    override fun invoke() {
        onPick(RoutineViewer.ManagedStudent(student.id))
    }
}
