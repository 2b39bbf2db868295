package com.prinetro.fununialibrary.ui

/** A book picked for a student, by id and title. */
data class PickedStudentBook(val bookId: Int, val title: String)
