package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow

import kotlinx.coroutines.flow.first

/** Suspends until the list's total item count is greater than [target] and returns that count. */
internal suspend fun awaitItemCountPastTarget(listState: LazyListState, target: Int) =
    snapshotFlow { listState.layoutInfo.totalItemsCount }
        .first { isPastTarget(it, target) }
