/*
 * Defines the Room row stored in the "books" table, one per book, holding its English, Bengali and
 * Arabic titles, file URL, category, optional writer and publisher names, grouping and serial
 * data, yes/no strings, flag fields, access settings and share values. Because it is a data class,
 * equality and copy() cover every column.
 */
package com.prinetro.fununialibrary.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With autoGenerate, Room treats the default bookId of 0 as unset and assigns a new key on insert.
 * The flag-like fields are nullable Ints defaulting to 0 rather than Booleans.
 */
@Entity(tableName = "books")
data class Book(
    @PrimaryKey(autoGenerate = true) val bookId: Int = 0,

    val bookTitle_en: String,
    val bookTitle_bn: String,
    val bookTitle_ar: String,

    val bookUrl: String,
    val book_image_link: String? = null,

    val categoryId: Int,
    val writerId: Int? = null,
    val writerName_bn: String? = null,
    val writerName_ar: String? = null,
    val writerName_en: String? = null,
    val publisherName_bn: String? = "",
    val publisherName_ar: String? = "",
    val publisherName_en: String? = "",

    val bookGroupKey: String? = null,
    val serialNo: Int? = 0,

    val isDownloaded: Int? = 0,
    val isVolume: Int? = 0,
    // ✅ Language & Book Type
    val bookLang: String? = "bangla",
    val bookType: String? = "textbook",

    val shariahNisab: String? = "no",
    val madaniNisab: String? = "no",
    val darseNizami: String? = "no",
    val parentBookId: Int? = 0,
    val isNote: Int? = 0,
    val isMultiPrint: Int? = 0,
    val printKey: Int? = 0,
    val noteSerialNo: Int? = 0,
    val printSerialNo: Int? = 0,
    val downloadCount: Int? = 0,
    val pdfAccess: String? = "",
    val previewUrl: String? = "",
    val ownerId: Int? = null,
    val ownerShare: Double? = null,
    val libraryShare: Double? = null,
    val ownerFree: Int? = 0, // ✅ default 0
)
