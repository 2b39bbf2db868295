package com.prinetro.fununialibrary.ui

import android.content.Context
import com.prinetro.fununialibrary.TopReaderPeriod
import com.prinetro.fununialibrary.TopReadersSync

/** Refreshes the top-readers list for [period] with 200 entries, used for ranking authors. */
internal suspend fun refreshRankedAuthors(context: Context, period: TopReaderPeriod) {
    // The count is fixed at 200, the same as refreshWriterReadMsMap, whatever the caller needs.
    TopReadersSync.refresh(context, period, limit = 200)
}
