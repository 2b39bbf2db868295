package com.prinetro.fununialibrary

// ── Book inside a phone category ─────────────
data class PhoneCategoryBook(
    val bookId: Int,
    val titleBn: String,
    val titleAr: String,
    val titleEn: String,
    val image: String,
    val writerBn: String,
    val writerAr: String,
    val writerEn: String,
    val pdfAccess: String,
)
