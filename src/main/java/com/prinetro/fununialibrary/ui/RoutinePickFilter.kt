/*
 * Four filter options: All, or only teachers, only guardians, or only students.
 */
package com.prinetro.fununialibrary.ui

enum class RoutinePickFilter { All, TeachersOnly, GuardiansOnly, StudentsOnly }
