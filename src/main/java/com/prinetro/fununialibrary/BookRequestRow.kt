package com.prinetro.fununialibrary

/**
 * One request row for adding a book, with its status and the reason it was rejected.
 */
data class BookRequestRow(
    val id: Int,
    val bookName: String,
    val authorName: String,
    val translatorName: String,
    val bookLang: String,
    val subjectName: String,
    val mazhabs: String,
    val pdfLink: String,
    val publisher: String,
    val extraInfo: String,
    val status: String,
    val rejectReason: String,
    val createdAt: String,
)
