/*
 * Maps each of today's logged books, by book id, to its reading slices for one day key.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context

import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.ReadingDayLogEntity
import com.prinetro.fununialibrary.data.ReadingDaySliceEntity

suspend fun loadAllocatedMinutesToday(
    context: Context,
    todayLogs: List<ReadingDayLogEntity>,
    dayKey: String
): Map<Int, List<ReadingDaySliceEntity>> {
    val dao = BookmarkDatabase.getDatabase(context).readingScheduleDao()
    // Queries run one book at a time; duplicate book ids keep the later result, and no logs give
    // an empty map.
    return todayLogs.associate { log -> log.bookId to dao.getDaySlices(log.bookId, dayKey) }
}
