/*
 * Pairs a book's id, title and writer with a whole number of minutes.
 */
package com.prinetro.fununialibrary.ui

data class RoutineSaveBook(
    val id: Int,
    val bookTitle: String,
    val bookWriter: String,
    val minutes: Int
)
