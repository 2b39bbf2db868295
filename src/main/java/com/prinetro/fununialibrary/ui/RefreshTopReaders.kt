package com.prinetro.fununialibrary.ui

import android.content.Context
import com.prinetro.fununialibrary.TopReaderPeriod
import com.prinetro.fununialibrary.TopReadersSync

/**
 * Refreshes the top-readers list for [period], asking [TopReadersSync] for [want] entries.
 */
internal suspend fun refreshTopReaders(context: Context, period: TopReaderPeriod, want: Int) {
    // want is passed through unchecked, so zero or negative values reach TopReadersSync as given.
    TopReadersSync.refresh(context, period, limit = want)
}
