/*
 * Unannotated holder pairing a book id with a pdfAccess value that may be null.
 */
package com.prinetro.fununialibrary.data

data class BookIdAccess(val bookId: Int, val pdfAccess: String?)
