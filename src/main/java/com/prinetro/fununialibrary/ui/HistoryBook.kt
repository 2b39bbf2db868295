/*
 * Private to this file; pairs a book id and title with done and planned counts.
 */
package com.prinetro.fununialibrary.ui

private data class HistoryBook(val bookId: Int, val title: String, val done: Int, val planned: Int)
