package com.prinetro.fununialibrary

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.first

// Waits until maxValue is large enough to restore the scroll position.
internal suspend fun awaitMaxValue(state: ScrollState, target: Int): Int =
    snapshotFlow { state.maxValue }.first { it >= target && it < Int.MAX_VALUE }
