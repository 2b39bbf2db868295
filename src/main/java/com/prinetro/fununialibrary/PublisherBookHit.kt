/*
 * Immutable value holding a book's id, optional group key, access string and integer flags.
 */
package com.prinetro.fununialibrary

data class PublisherBookHit(
    val bookId: Int,
    val bookGroupKey: String?,
    val isVolume: Int,
    val pdfAccess: String,
    val bn: String,
    val ar: String,
    val en: String,
    val isNote: Int
)
