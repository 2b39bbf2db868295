package com.prinetro.fununialibrary.ui

import android.content.Context
import com.prinetro.fununialibrary.TopReaderPeriod
import com.prinetro.fununialibrary.TopReadersSync

/**
 * Refreshes the top-readers list for [period] with 200 entries, used for the writer read-time map.
 */
internal suspend fun refreshWriterReadMsMap(
    context: Context,
    period: TopReaderPeriod
) {
    // Uses the same fixed count of 200 as refreshRankedAuthors; changing one leaves the other
    // unchanged.
    TopReadersSync.refresh(context, period, limit = 200)
}
