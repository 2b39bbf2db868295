/*
 * Holds one writer-book row; only bookGroupKey and pdfAccess may be null.
 */
package com.prinetro.fununialibrary

data class WriterBookCountRow(
    val writerId: Int,
    val bookId: Int,
    val bookGroupKey: String?,
    val isNote: Int,
    val pdfAccess: String?
)
