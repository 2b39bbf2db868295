/*
 * Plain holder for one book's id and its Bengali, Arabic and English titles.
 */
package com.prinetro.fununialibrary

data class ShariahBookLink(
    val bookId: Int,
    val titleBn: String,
    val titleAr: String,
    val titleEn: String
)
