/*
 * Pairs a writer id with a book id; equality compares both.
 */
package com.prinetro.fununialibrary

data class WriterBookRef(val writerId: Int, val bookId: Int)
