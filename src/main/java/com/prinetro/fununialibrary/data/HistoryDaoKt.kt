/*
 * Records one session's reading progress for a file and carries the read count forward from any
 * earlier row.
 */
@file:JvmName("HistoryDaoKt")

package com.prinetro.fununialibrary.data

suspend fun HistoryDao.saveReadingProgress(
    fileName: String,
    bookId: Int,
    lastPage: Int,
    totalPages: Int,
    readDurationMs: Long,
    countSession: Boolean = false
) {
    // A match found only by bookId under another file name still leads to a fresh row keyed by
    // this fileName.
    val prev = getHistoryByFileNameOnce(fileName) ?: getHistoryOnce(bookId)
    // A previous count of 3 with countSession true gives 4; with no earlier row the count starts
    // from 0.
    val nextReadCount = (prev?.readCount ?: 0) + if (countSession) 1 else 0
    // readDurationMs overwrites the stored value rather than adding to it, and lastReadTime is
    // stamped with the current time.
    insertHistory(
        HistoryEntity(
            fileName = fileName,
            bookId = bookId,
            lastReadTime = System.currentTimeMillis(),
            lastPage = lastPage,
            totalPages = totalPages,
            readDurationMs = readDurationMs,
            readCount = nextReadCount
        )
    )
}
