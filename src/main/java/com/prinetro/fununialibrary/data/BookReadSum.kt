/*
 * Unannotated holder pairing a book id with a read duration in milliseconds.
 */
package com.prinetro.fununialibrary.data

data class BookReadSum(val bookId: Int, val readDurationMs: Long)
